/*
 * Builds the application's root Mortar scope lazily, on the first system-service lookup, and
 * answers from it before the platform. Subclasses add services by overriding addSystemServices and
 * calling super. While the scope is being built, lookups go straight to the platform, so calls
 * made inside addSystemServices do not start building again.
 */
package com.obvitro.mortar;

import androidx.multidex.MultiDexApplication;

import mortar.MortarScope;

public class MortarApplication extends MultiDexApplication {

    public MortarScope rootScope;

    private boolean isBuildingScope = false;
    private boolean isSuperCalled = false;

    @Override
    public Object getSystemService(String name) {
        if (isBuildingScope) return super.getSystemService(name);
        else {
            if (rootScope == null) {
                isBuildingScope = true;
                MortarScope.Builder builder = MortarScope.buildRootScope();
                isSuperCalled = false;
                addSystemServices(builder);

                if(!isSuperCalled) throw new RuntimeException("You must call super.addSystemServices(builder);");

                // The root scope is named after the runtime application class, for example its
                // canonical name plus ".scope".
                rootScope = builder.build(getClass().getCanonicalName() + ".scope");
                isBuildingScope = false;
            }

            if(rootScope.hasService(name))return rootScope.getService(name);
            return super.getSystemService(name);
        }
    }

    protected void addSystemServices(MortarScope.Builder builder){
        isSuperCalled = true;
    }
}
