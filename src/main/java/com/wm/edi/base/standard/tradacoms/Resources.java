package com.wm.edi.base.standard.tradacoms;

/**
 * Messages of the base TRADACOMS facility: the same keys and texts as
 * {@link com.wm.edi.standard.tradacoms.Resources}.
 */
public class Resources extends com.wm.edi.standard.tradacoms.Resources
{
}
