package com.obletec.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VolumeInfo implements Serializable {

    private static final long serialVersionUID = 2464427601658998643L;

    private String volumeName;

    private String volumeID;

    private List<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();

    public void addChapterInfo(ChapterInfo chapterInfo) {
        if (chapterInfo != null) {
            if (chapterList == null) {
                chapterList = new ArrayList<ChapterInfo>();
            }
            chapterList.add(chapterInfo);
        }
    }

    public List<ChapterInfo> getChapterList() {
        return chapterList;
    }

    public String getVolumeID() {
        return volumeID;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public void setChapterList(List<ChapterInfo> chapterList) {
        this.chapterList = chapterList;
    }

    public void setVolumeID(String volumeID) {
        this.volumeID = volumeID;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

}
