/*
 * Reply holding three program lists, recolist, sublist and trilist, each with a channel, sections,
 * a start id and a limit.
 */
package com.l99.api.nyx.data;

import java.io.Serializable;
import java.util.List;

/**
 * 电台的总节目列表
 */
public class CSFMProgramData extends BaseResponse implements Serializable {

    public ProgramData data;

    public class ProgramData implements Serializable {
        public CommonProgram recolist;
        public CommonProgram sublist;
        public CommonProgram trilist;

        /**
         * Inner classes keep a reference to their enclosing object, so serializing one also writes
         * its ProgramData and response.
         */
        public class CommonProgram implements Serializable {
            public int channel;
            public List<SectionslistEntity> sectionslist;
            public int startId;
            public int limit;
        }
    }
}
