/*
 * Declared by Standard.getTemplate; adds nothing beyond LocalizedException.
 */
package com.wm.edi.standard.framework.util;

import com.wm.util.LocalizedException;

public class InvalidVersionException extends LocalizedException {
}
