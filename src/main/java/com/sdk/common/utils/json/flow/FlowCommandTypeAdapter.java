package com.sdk.common.utils.json.flow;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import app.cardterminal.data.CommandAction.Condition.Operand.OperandType;

/**
 * Reads and writes an operand TYPE as its string value, e.g. "GT".
 */
public class FlowCommandTypeAdapter extends TypeAdapter<OperandType> {
    @Override
    public void write(JsonWriter out, OperandType value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.name());
        }
    }

    @Override
    public OperandType read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return OperandType.fromValue(in.nextString());
    }
}
