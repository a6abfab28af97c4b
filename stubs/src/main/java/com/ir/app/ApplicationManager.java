// Stand-in for the native integrity module (com.ir.app.ApplicationManager) that the DRM SDK starts:
// it checks nothing.
package com.ir.app;

public class ApplicationManager {

    public ApplicationManager(String runtime, Object context, Object reserved) {
    }
}
