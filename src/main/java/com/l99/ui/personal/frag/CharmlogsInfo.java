package com.l99.ui.personal.frag;

import java.io.Serializable;

/**
 * One entry of the charm history list (NYXResponseData.charm_logs). No screen reads its fields.
 */
public class CharmlogsInfo implements Serializable {
}
