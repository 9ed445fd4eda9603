/*
 * Nests three levels, a section holding resources and each resource holding audio files, each
 * reached by its getter and each list null when absent.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;
import java.util.List;

/**
 * One section of a radio programme: its tracks (resourcelist), each with its audio files.
 */
public class SectionslistEntity implements Serializable {
    public int pid;
    /**
     * Returned as is by getResourcelist(), so a caller walking from pid to rid to filePath must
     * check each list for null on the way.
     */
    public List<ResourcelistEntity> resourcelist;

    public int getPid() {
        return pid;
    }

    public List<ResourcelistEntity> getResourcelist() {
        return resourcelist;
    }

    public static class ResourcelistEntity implements Serializable {
        public int rid;
        public String title;
        public List<AudiolistEntity> audiolist;

        public int getRid() {
            return rid;
        }

        public String getTitle() {
            return title;
        }

        public List<AudiolistEntity> getAudiolist() {
            return audiolist;
        }

        public static class AudiolistEntity implements Serializable {
            public String filePath;

            public String getFilePath() {
                return filePath;
            }
        }
    }
}
