package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREExtension (FlashRuntimeExtensions.jar of the AIR SDK, which no
 * registry serves). The runtime creates the extension's class, calls initialize(), then
 * createContext() for each context that ActionScript asks for, and dispose() when it unloads.
 */
public interface FREExtension
{
            void initialize();

            FREContext createContext(String contextType);

            void dispose();
}
