// Stand-in for com.adobe.fre.FREContext of Adobe AIR's FlashRuntimeExtensions.jar: the context an AIR
// native extension passes to its functions. The app only passes it on and casts it to PeldeVanContext.
package com.adobe.fre;

public abstract class FREContext {
}
