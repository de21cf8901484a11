/*
 * Declares no methods; it only names a callback type.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameUpdate {
}
