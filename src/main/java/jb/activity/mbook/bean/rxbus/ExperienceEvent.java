package jb.activity.mbook.bean.rxbus;

import com.norrobex.protocol.control.dataControl.DCReadExperience;

/**
 * Desc: 体验vip
 */

public class ExperienceEvent extends DCReadExperience{
}
