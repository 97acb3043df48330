/*
 * Exposes StartActivity under this package without adding any behavior.
 */
package jb.activity.mbook;

import com.norrobex.startpage.StartActivity;

public class MBookApp extends StartActivity {
}
