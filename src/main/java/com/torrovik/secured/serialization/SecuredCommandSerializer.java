package com.torrovik.secured.serialization;

import commands.ReadCardJsonCommand;
import commands.EndTrxJsonCommand;

import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.aria.commands.EndTrxCommand;
import com.sdk.common.utils.json.CustomCommandSerializer;

import java.util.Iterator;
import java.util.Map;

public class SecuredCommandSerializer extends CustomCommandSerializer
{
    @Override
    protected void initMap() {
        super.initMap();
        // swap the end-transaction and read-card command classes for their secured variants
        Map map = super.getMap();
        // Only the values of existing keys are replaced. In maps like HashMap that is not a
        // structural change, so the iteration stays valid.
        Iterator i = map.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry pair = (Map.Entry) i.next();
            Class value = (Class) pair.getValue();
            // Matches entries whose class is EndTrxCommand or one of its supertypes; subclasses
            // are not matched.
            if (value.isAssignableFrom(EndTrxCommand.class)) map.put(pair.getKey(), EndTrxJsonCommand.class);
            if (value.isAssignableFrom(ReadCardCommand.class)) map.put(pair.getKey(), ReadCardJsonCommand.class);
        }
    }
}
