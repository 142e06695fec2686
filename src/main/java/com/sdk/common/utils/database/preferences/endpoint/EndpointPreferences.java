/*
 * Persists the state of a pending endpoint send in the "ENDPOINT" preferences store: a need-send
 * flag, a flow id, a step id and a list of variables. serializeVariables filters the variables and
 * writes each one as a JSON string, addSetVariables appends them to the stored list, and
 * deserializeVariables turns them back into objects while keeping one value per name. clear wipes
 * every key of the store at once.
 */
package com.sdk.common.utils.database.preferences.endpoint;

import android.content.Context;

import com.torrovik.common.preferences.SharedPreferencesStorage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.utils.database.room.flow.DelimiterUtils;
import app.cardterminal.data.CommandAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndpointPreferences {

    private static final Object LOCK = new Object();
    private static volatile EndpointPreferences instance;

    private final String storageName = "ENDPOINT";

    private final String endpointKey = "ENDPOINT_KEY";
    private final String flowIdKey = "FLOW_ID_KEY";
    private final String stepIdKey = "STEP_ID_KEY";
    private final String variablesKey = "VARIABLES_KEY";

    /**
     * Same double-checked locking as the other preference singletons: the lock is taken only while
     * the instance is still null.
     */
    public static EndpointPreferences getInstance() {
        EndpointPreferences result = instance;
        if (result != null) return result;
        synchronized (LOCK) {
            if (instance == null) {
                instance = new EndpointPreferences();
            }
            return instance;
        }
    }

    /**
     * Later entries win: each JSON string is parsed and put into a map by variable name, so a
     * stored [A=1, B=2, A=3] comes back as A=3 and B=2, and the output follows HashMap iteration
     * order rather than storage order.
     */
    private List<CommandAction.SetVar> deserializeVariables(List<String> serializedVariables) {
        List<CommandAction.SetVar> newVariables = new ArrayList<>();
        Map<String, String> varMap = new HashMap<>();
        Gson gson = new GsonBuilder().create();

        for (String json : serializedVariables) {
            CommandAction.SetVar var =
                    gson.fromJson(json, CommandAction.SetVar.class);

            varMap.put(var.getVar(), var.getValue());
        }

        for (Map.Entry<String, String> entry : varMap.entrySet()) {
            newVariables.add(
                    new CommandAction.SetVar(entry.getKey(), entry.getValue())
            );
        }

        return newVariables;
    }

    // Only FIN_ variables are kept; wrapped placeholders and card data are skipped.
    private List<String> serializeVariables(List<CommandAction.SetVar> setVars) {
        List<String> serializedVars = new ArrayList<>();

        for (CommandAction.SetVar var : setVars) {

            String value = var.getValue();
            String varName = var.getVar();

            // True when DelimiterUtils finds the value wrapped in hash or percent delimiters, or
            // when the name is one of the two card fields; any one of these excludes the variable.
            boolean containsKeys =
                    DelimiterUtils.isHashWrapped(value) ||
                            DelimiterUtils.isPercentWrapped(value) ||
                            varName.equals("RC_PAN") ||
                            varName.equals("RC_EXP_DATE");

            // Surviving variables are rebuilt from name and value and serialized in input order.
            if (!containsKeys && varName.startsWith("FIN_")) {
                String serialized = new CommandAction.SetVar(varName, value).toJson();
                serializedVars.add(serialized);
            }
        }

        return serializedVars;
    }

    public void setNeedSendEndpoint(Context context, boolean needSend) {
        SharedPreferencesStorage.getInstance().saveSharedPrefBoolean(endpointKey, needSend, context, storageName);
    }

    public boolean getNeedSendEndpoint(Context context) {
        return SharedPreferencesStorage.getInstance().getSharedPrefBoolean(endpointKey, context, storageName);
    }

    public void setFlowId(Context context, String flowId) {
        SharedPreferencesStorage.getInstance().saveSharedPrefString(flowIdKey, flowId, context, storageName);
    }

    public String getFlowId(Context context) {
        return SharedPreferencesStorage.getInstance().getSharedPrefString(flowIdKey, context, storageName);
    }

    public void setStepId(Context context, String stepId) {
        SharedPreferencesStorage.getInstance().saveSharedPrefString(stepIdKey, stepId, context, storageName);
    }

    public String getStepId(Context context) {
        return SharedPreferencesStorage.getInstance().getSharedPrefString(stepIdKey, context, storageName);
    }

    public void addSetVariables(Context context, List<CommandAction.SetVar> newFillSetVars) {
        SharedPreferencesStorage sharedPrefStore = SharedPreferencesStorage.getInstance();

        // New variables are appended without removing older ones of the same name; duplicates are
        // resolved only when the list is read back.
        List<String> variables = sharedPrefStore.getSharedPrefStringList(variablesKey, context, storageName);
        variables.addAll(serializeVariables(newFillSetVars));

        sharedPrefStore.saveSharedPrefStringList(variablesKey, variables, context, storageName);
    }

    public List<CommandAction.SetVar> getSetVariables(Context context) {
        List<String> variables = SharedPreferencesStorage.getInstance().getSharedPrefStringList(variablesKey, context, storageName);
        return deserializeVariables(variables);
    }

    /**
     * Removes every key in the "ENDPOINT" store, so the flag, flow id, step id and variables all
     * reset together.
     */
    public void clear(Context context) {
        SharedPreferencesStorage.getInstance().clearAll(context, storageName);
    }
}
