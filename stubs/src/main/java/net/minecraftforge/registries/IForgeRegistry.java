// Stand-in for Forge's IForgeRegistry: values by key, kept in the order they were registered.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);

    ResourceLocation getKey(V value);

    V getValue(ResourceLocation key);

    Set<ResourceLocation> getKeys();

    static <V> IForgeRegistry<V> create() {
        Map<ResourceLocation, V> values = new LinkedHashMap<>();
        return new IForgeRegistry<>() {
            @Override
            public void register(ResourceLocation key, V value) {
                // A repeated key silently replaces its value; Forge throws when one name gets two
                // different values.
                values.put(key, value);
            }

            @Override
            public ResourceLocation getKey(V value) {
                return values.entrySet().stream().filter(entry -> entry.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
            }

            @Override
            public V getValue(ResourceLocation key) {
                return values.get(key);
            }

            @Override
            public Set<ResourceLocation> getKeys() {
                return values.keySet();
            }
        };
    }
}
