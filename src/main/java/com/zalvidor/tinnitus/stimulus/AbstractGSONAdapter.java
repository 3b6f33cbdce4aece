/*
 * Gson adapter for the abstract TinnitusStimulus type. It writes each value as an object with the
 * concrete class name under "class" and that class's fields under "data". Reading resolves the
 * name with Class.forName and deserializes "data" as that class, so renaming or moving a stimulus
 * class makes previously saved data unreadable.
 */
package com.zalvidor.tinnitus.stimulus;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes each stimulus with its concrete class name, so it is read back as that class.
 */
public class AbstractGSONAdapter implements JsonSerializer<TinnitusStimulus>, JsonDeserializer<TinnitusStimulus>
{
    private static final String CLASS = "class";
    private static final String DATA = "data";

    @Override
    public JsonElement serialize(TinnitusStimulus src, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonObject result = new JsonObject();
        result.addProperty(CLASS, src.getClass().getName());
        // Passing the concrete class rather than the abstract type keeps Gson from calling this
        // adapter again on the same object.
        result.add(DATA, context.serialize(src, src.getClass()));
        return result;
    }

    @Override
    public TinnitusStimulus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException
    {
        JsonObject object = json.getAsJsonObject();
        try
        {
            Class<?> type = Class.forName(object.get(CLASS).getAsString());
            return context.deserialize(object.get(DATA), type);
        }
        catch (ClassNotFoundException e)
        {
            // An unknown class name is reported as a parse failure, so callers only need to handle
            // JsonParseException.
            throw new JsonParseException(e);
        }
    }
}
