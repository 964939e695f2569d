/*
 * Works out which sound actions a mob type can have a recording for, and maps a sound the game
 * plays back to one of those actions. availableFor scans every registered sound event whose path
 * names the mob, turns the rest of each path into an action id and label, and returns the actions
 * sorted with a fixed priority list first. fromPlayedSound runs the same matching on a single
 * sound path, so the id it produces lines up with an id listed for that mob. Ids are lower-cased
 * with dots, slashes and hyphens turned into underscores, and fileName derives the recording's
 * file name from the id.
 */
package com.velverex.mobvoice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * vanillaSound is null for actions built by custom, which have no registered sound behind them.
 */
public record MobSoundAction(String id, String label, ResourceLocation vanillaSound) {
    /**
     * Ids listed here sort first, in this order; any other id gets rank 100 in availableFor and so
     * sorts after all of them.
     */
    private static final List<String> PRIORITY = List.of("ambient", "death", "hurt", "step", "shear", "primed", "explode");

    public String fileName() {
        // Any character outside a-z, 0-9, underscore, hyphen and dot becomes an underscore, so an
        // id such as "Big Step" would give "_ig__tep".
        return this.id.replaceAll("[^a-z0-9_\\-.]", "_");
    }

    /**
     * The id goes through cleanId, so "Step.Left" becomes "step_left", while the label is kept
     * exactly as given.
     */
    public static MobSoundAction custom(String id, String label) {
        return new MobSoundAction(cleanId(id), label, null);
    }

    public static List<MobSoundAction> availableFor(EntityType<?> entityType) {
        ResourceLocation entityKey = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
        // A type missing from the registry has no name to match sound paths against, so only the
        // generic hurt and death actions are offered.
        if (entityKey == null) {
            return List.of(custom("hurt", "Hurt"), custom("death", "Death"));
        }

        String mobName = entityKey.m_135815_();
        // Sound paths may split a multi-word mob name with dots instead of underscores, so both
        // spellings are tried; iron_golem is also tried as iron.golem.
        String mobToken = mobName.replace('_', '.');
        // Insertion-ordered and keyed by action id; when several sounds map to the same id,
        // putIfAbsent keeps only the first one seen.
        Map<String, MobSoundAction> actions = new LinkedHashMap<>();

        for (ResourceLocation sound : ForgeRegistries.SOUND_EVENTS.getKeys()) {
            // Lower-cased so the matching below is case-insensitive.
            String path = sound.m_135815_().toLowerCase(Locale.ROOT);
            if (!isSoundForMob(path, mobName, mobToken)) {
                continue;
            }

            String actionId = actionIdFromSoundPath(path, mobName, mobToken);
            if (actionId.isBlank()) {
                continue;
            }

            actions.putIfAbsent(actionId, new MobSoundAction(actionId, labelFromId(actionId), sound));
        }

        // The creeper's fuse and explosion actions are added with fixed sound ids; putIfAbsent
        // leaves any action the scan already found under those ids in place.
        if ("creeper".equals(mobName)) {
            actions.putIfAbsent("primed", new MobSoundAction("primed", "Primed", new ResourceLocation("minecraft", "entity.creeper.primed")));
            actions.putIfAbsent("explode", new MobSoundAction("explode", "Explode", new ResourceLocation("minecraft", "entity.generic.explode")));
        }

        // With no matching sounds the list would be empty, so the generic hurt and death actions
        // are offered instead.
        if (actions.isEmpty()) {
            actions.put("hurt", custom("hurt", "Hurt"));
            actions.put("death", custom("death", "Death"));
        }

        // Known actions first in priority order, everything else after, alphabetically by label
        List<MobSoundAction> result = new ArrayList<>(actions.values());
        // For example, death (index 1) sorts before hurt (index 2), and both sort before unlisted
        // ids such as "Attack" and "Growl", which tie at 100 and then order by label.
        result.sort(Comparator
                .comparingInt((MobSoundAction action) -> {
                    int index = PRIORITY.indexOf(action.id());
                    return index < 0 ? 100 : index;
                })
                .thenComparing(MobSoundAction::label));
        return result;
    }

    /**
     * Builds a fresh action for each played sound rather than looking it up among the listed
     * actions, so a match depends on producing the same id.
     */
    public static Optional<MobSoundAction> fromPlayedSound(ResourceLocation entityType, ResourceLocation sound) {
        String mobName = entityType.m_135815_();
        String mobToken = mobName.replace('_', '.');
        String path = sound.m_135815_().toLowerCase(Locale.ROOT);

        // Creeper explosion paths need not name the creeper, so any path containing explode is
        // taken as the explode action before the mob-name check runs.
        if ("creeper".equals(mobName) && (path.contains("explode") || path.equals("entity.generic.explode"))) {
            return Optional.of(new MobSoundAction("explode", "Explode", sound));
        }

        if (!isSoundForMob(path, mobName, mobToken)) {
            return Optional.empty();
        }

        String actionId = actionIdFromSoundPath(path, mobName, mobToken);
        if (actionId.isBlank()) {
            return Optional.empty();
        }
        return Optional.of(new MobSoundAction(actionId, labelFromId(actionId), sound));
    }

    private static boolean isSoundForMob(String soundPath, String mobName, String mobToken) {
        // The name must sit between dots, so for the mob cow the path entity.cow.ambient matches
        // while entity.cowboy.ambient does not.
        return soundPath.startsWith("entity." + mobName + ".")
                || soundPath.contains("." + mobName + ".")
                || soundPath.startsWith("entity." + mobToken + ".")
                || soundPath.contains("." + mobToken + ".");
    }

    private static String actionIdFromSoundPath(String soundPath, String mobName, String mobToken) {
        // Prefixes are tried in this order, and the first one found anywhere in the path wins;
        // everything after it becomes the id, so entity.cow.milk.bucket gives milk_bucket.
        String[] prefixes = {
                "entity." + mobName + ".",
                "entity." + mobToken + ".",
                mobName + ".",
                mobToken + "."
        };
        for (String prefix : prefixes) {
            int index = soundPath.indexOf(prefix);
            if (index >= 0) {
                return cleanId(soundPath.substring(index + prefix.length()));
            }
        }

        // No mob prefix found: use the last path segment
        int lastDot = soundPath.lastIndexOf('.');
        return cleanId(lastDot >= 0 ? soundPath.substring(lastDot + 1) : soundPath);
    }

    private static String cleanId(String value) {
        // Other characters are left as they are, for fileName to deal with; "ambient.baby" becomes
        // "ambient_baby".
        return value.toLowerCase(Locale.ROOT).replace('.', '_').replace('/', '_').replace('-', '_');
    }

    /**
     * Capitalises the first letter of each underscore-separated word and joins the words with
     * spaces, so milk_bucket gives "Milk Bucket"; empty parts from doubled underscores are
     * skipped, and an id made only of underscores is returned unchanged.
     */
    private static String labelFromId(String id) {
        String[] words = id.split("_");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                builder.append(word.substring(1));
            }
        }
        return builder.length() > 0 ? builder.toString() : id;
    }
}
