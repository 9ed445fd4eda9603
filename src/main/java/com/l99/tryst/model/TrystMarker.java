package com.l99.tryst.model;

/**
 * Posted by CSPublishMyTrystAct once a tryst is published; CSMyTrystAct reloads its list. It has no fields.
 */
public class TrystMarker {
}
