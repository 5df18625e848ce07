// Stand-in for com.adobe.fre.FREFunction of Adobe AIR's FlashRuntimeExtensions.jar: a function an AIR
// native extension offers to ActionScript.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
