/*
 * Keeps typed settings, each registered in a shared insertion-ordered map when it is constructed.
 * load reads a JSON file and overwrites only the settings whose keys appear in it. If the file is
 * absent, the defaults are written out instead. load must run before callers read values, or they
 * see the defaults.
 */
package de.zaltatia.sarosmobragdoll;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Minimal JSON config.
 * Config file: config/saros_mob_ragdoll.json
 */
public final class ModConfig {

    public static final class Value<T> {
        private final String key;
        private T v;
        /**
         * Self-registration into ALL depends on ALL being initialised first, so its declaration
         * must stay above the constant fields.
         */
        private Value(String key, T def) { this.key = key; this.v = def; ALL.put(key, this); }
        public T get() { return v; }
        public void set(T x) { v = x; }
    }

    /**
     * The map is keyed by JSON name, so two values with the same key leave only the later one.
     */
    private static final Map<String, Value<?>> ALL = new LinkedHashMap<>();

    public static final Value<Integer> RAGDOLL_LIFETIME = new Value<>("RagdollLifetimeSeconds", 10);
    public static final Value<Boolean> FADE_OUT         = new Value<>("FadeOut", true);
    public static final Value<Integer> FADE_DURATION    = new Value<>("FadeDurationSeconds", 1);
    public static final Value<String>  PHYSICS_MODE     = new Value<>("PhysicsMode", "smooth");
    public static final Value<Boolean> DEBUG            = new Value<>("debug", false);

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ModConfig() {}

    public static void load() {
        File file = new File("config/saros_mob_ragdoll.json");
        try {
            // An existing file is never rewritten, so keys added later stay at their defaults
            // without appearing in the file.
            if (!file.exists()) {
                save(file);
                return;
            }
            try (FileReader r = new FileReader(file)) {
                JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                // A wrongly typed entry throws and aborts the loop, so values read before it keep
                // the file's settings and the rest keep their defaults.
                for (Value<?> val : ALL.values()) {
                    if (obj.has(val.key)) readInto(val, obj);
                }
            }
        } catch (Exception e) {
            SarosRagdollMod.LOG.warn("Failed to load config, using defaults", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void readInto(Value<?> val, JsonObject obj) {
        // The JSON type is chosen from the current value's runtime class, and anything that is
        // neither Boolean nor Integer is read as a string.
        Object def = val.get();
        if (def instanceof Boolean) {
            ((Value<Boolean>) val).set(obj.get(val.key).getAsBoolean());
        } else if (def instanceof Integer) {
            ((Value<Integer>) val).set(obj.get(val.key).getAsInt());
        } else {
            ((Value<String>) val).set(obj.get(val.key).getAsString());
        }
    }

    private static void save(File file) {
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            JsonObject obj = new JsonObject();
            for (Value<?> val : ALL.values()) {
                Object v = val.get();
                // The Boolean and Integer overloads keep JSON booleans and numbers, so readInto
                // can parse them back with the matching getter.
                if (v instanceof Boolean b) obj.addProperty(val.key, b);
                else if (v instanceof Integer i) obj.addProperty(val.key, i);
                else obj.addProperty(val.key, String.valueOf(v));
            }
            try (FileWriter w = new FileWriter(file)) {
                GSON.toJson(obj, w);
            }
        } catch (Exception e) {
            SarosRagdollMod.LOG.warn("Failed to save config", e);
        }
    }
}
