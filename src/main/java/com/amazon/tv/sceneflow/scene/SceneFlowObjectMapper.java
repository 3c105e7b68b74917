package com.amazon.tv.sceneflow.scene;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

/**
 * Class to hold the instance of the SceneflowObject mapper, made on first use. It reads and writes
 * the fields of the scene flow classes whatever their visibility (and members annotated for
 * Jackson), naming a field without its "m" prefix: mCriteria is "criteria".
 */
public final class SceneFlowObjectMapper {
    private static ObjectMapper sObjectMapper;

    public static synchronized ObjectMapper getSceneFlowObjectMapper() {
        if (sObjectMapper == null) {
            sObjectMapper = new ObjectMapper()
                    .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
                    .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                    .setPropertyNamingStrategy(new PropertyNamingStrategies.NamingBase() {
                        @Override
                        public String translate(String name) {
                            return name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))
                                    ? Character.toLowerCase(name.charAt(1)) + name.substring(2) : name;
                        }
                    });
        }
        return sObjectMapper;
    }

}
