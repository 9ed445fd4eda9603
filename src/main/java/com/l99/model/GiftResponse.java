/*
 * Serializable response holding a code and a PresentData payload; the payload exposes its presents
 * list, while its number field has no accessor here.
 */
package com.l99.model;

import com.l99.api.nyx.data.Present;

import java.io.Serializable;
import java.util.List;

public class GiftResponse implements Serializable{

    private int code;
    private PresentData data;

    public int getCode() {
        return code;
    }

    public PresentData getData() {
        return data;
    }

    public static class PresentData implements Serializable{
        private int number;
        private List<Present> presents;

        public List<Present> getPresents() {
            return presents;
        }
    }
}
