package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREFunction: the runtime calls it when ActionScript calls
 * ExtensionContext.call with the name that the context's getFunctions() maps to it.
 */
public interface FREFunction
{
            FREObject call(FREContext ctx, FREObject[] args);
}
