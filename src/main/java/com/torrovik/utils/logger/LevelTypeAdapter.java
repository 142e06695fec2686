package com.torrovik.utils.logger;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LevelTypeAdapter extends TypeAdapter<Level> {

    @Override
    public void write(JsonWriter out, Level value) throws IOException {
        // Stored by constant name, so renaming a constant stops saved settings from loading.
        if(value == null){
            out.nullValue();
            return;
        }
        String str = value.name();

        out.value(str);
    }

    @Override
    public Level read(JsonReader in) throws IOException {
        // An unknown name makes valueOf throw, and fromJSON catches that.
        return Level.valueOf(in.nextString());
    }
}
