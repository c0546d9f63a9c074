package com.wm.edi.base.standard.tradacoms;

/**
 * Constants of the TRADACOMS standard shared by the base classes; the standard's own constants extend it.
 */
public interface CoreConstants {
}
