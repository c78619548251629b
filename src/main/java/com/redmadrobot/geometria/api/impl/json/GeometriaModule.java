/*
 * Jackson module named GeometriaModule at version 0.1.0. setupModule is empty and does not call
 * super, so registering it adds nothing to a mapper.
 */
package com.redmadrobot.geometria.api.impl.json;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.module.SimpleModule;

public class GeometriaModule extends SimpleModule {
    public GeometriaModule() {
        super("GeometriaModule", new Version(0, 1, 0, null));
    }

    @Override
    public void setupModule(SetupContext context) {
    }

}
