// Stand-in for the push SDK's parser builder: a() turns on "only fields with @annotations.a",
// b() builds the parser k over Gson.
package com.google.gson.jpush;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

public class r {

    private boolean onlyAnnotated;

    public r a() {
        onlyAnnotated = true;
        return this;
    }

    public k b() {
        GsonBuilder builder = new GsonBuilder();
        if (onlyAnnotated) {
            builder.setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    return field.getAnnotation(com.google.gson.jpush.annotations.a.class) == null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> type) {
                    return false;
                }
            });
        }
        return new k(builder.create());
    }
}
