/*
 * Builds the in-game configuration screen with YetAnotherConfigLib. create loads the config, then
 * assembles five categories whose options each bind a default, a getter and a setter from
 * SeamlessChunksConfig. YACL reads the current values through the getters and writes edits back
 * through the setters when changes are applied. The three helpers at the end share one pattern:
 * the translation key serves as both the option name and its description, and the controller fixes
 * the allowed range. Most defaults come from ChunkOptimization; a few boolean defaults are written
 * inline.
 */
package com.norvebex.client;

import com.norvebex.ChunkOptimization;
import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.worker.ChunkWorkerMode;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.BooleanControllerBuilder;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.FloatSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SeamlessChunksYaclScreens {
    private SeamlessChunksYaclScreens() {
    }

    /**
     * Returns a new screen that goes back to parent. The reset button captures the same parent, so
     * a rebuilt screen keeps it.
     */
    public static Screen create(Screen parent) {
        // The config is loaded before any option is built, because each option takes its starting
        // value from a config getter when it is constructed.
        SeamlessChunksConfig.load();

        // The order of the category calls is the tab order. generateScreen turns the built config
        // into a screen with parent as the screen to return to.
        return YetAnotherConfigLib.createBuilder()
                .title(Component.translatable("seamlesschunks.config.title"))
                .category(generalCategory(parent))
                .category(featuresCategory())
                .category(networkCategory())
                .category(serverCategory())
                .category(clientCategory())
                .build()
                .generateScreen(parent);
    }

    /**
     * General tab: the master optimization toggle, the switch for the high-spec notice that
     * SeamlessChunksClient shows, and a reset button. It takes parent only so the reset action can
     * rebuild the screen with the same parent.
     */
    private static ConfigCategory generalCategory(Screen parent) {
        return ConfigCategory.createBuilder()
                .name(Component.translatable("seamlesschunks.config.section.general"))
                .option(boolOption(
                        "seamlesschunks.config.optimizations",
                        true,
                        SeamlessChunksConfig::isOptimizationsEnabled,
                        SeamlessChunksConfig::setOptimizationsEnabled
                ))
                .option(boolOption(
                        "seamlesschunks.config.hide_notice",
                        false,
                        SeamlessChunksConfig::shouldHideHighSpecNotice,
                        SeamlessChunksConfig::setHideHighSpecNotice
                ))
                .option(ButtonOption.createBuilder()
                        .name(Component.translatable("seamlesschunks.config.reset"))
                        .description(OptionDescription.of(Component.translatable("seamlesschunks.config.restart_hint")))
                        .action((screen, option) -> {
                            // Runs at once on click, unlike the other options, whose setters run
                            // only when YACL applies pending changes.
                            SeamlessChunksConfig.resetToDefaults();
                            // Replaces this screen with a newly built one for the same parent,
                            // because the current options still hold the values they read before
                            // the reset. create also loads the config again first.
                            ClientScreens.open(create(parent));
                        })
                        .build())
                .build();
    }

    /**
     * Feature switches plus worker-pool settings. The pool toggle and thread count take their
     * defaults from ChunkOptimization, and the mode defaults to ChunkWorkerMode.AUTO.
     */
    private static ConfigCategory featuresCategory() {
        // The mode option is built inline because it needs an enum controller. Its formatter shows
        // the auto label for AUTO and the manual label for every other constant. The thread slider
        // is also inline and allows 1 to 16 threads in steps of 1, default 4.
        return ConfigCategory.createBuilder()
                .name(Component.translatable("seamlesschunks.config.section.features"))
                .option(boolOption(
                        "seamlesschunks.config.compatibility_mode",
                        false,
                        SeamlessChunksConfig::isCompatibilityMode,
                        SeamlessChunksConfig::setCompatibilityMode
                ))
                .option(boolOption(
                        "seamlesschunks.config.network_adaptation",
                        true,
                        SeamlessChunksConfig::isNetworkAdaptationEnabled,
                        SeamlessChunksConfig::setNetworkAdaptationEnabled
                ))
                .option(boolOption(
                        "seamlesschunks.config.multiplayer_fair_share",
                        true,
                        SeamlessChunksConfig::isMultiplayerFairShareEnabled,
                        SeamlessChunksConfig::setMultiplayerFairShareEnabled
                ))
                .option(boolOption(
                        "seamlesschunks.config.chunk_priority",
                        true,
                        SeamlessChunksConfig::isChunkPriorityEnabled,
                        SeamlessChunksConfig::setChunkPriorityEnabled
                ))
                .option(boolOption(
                        "seamlesschunks.config.worker_pool",
                        ChunkOptimization.DEFAULT_WORKER_POOL_ENABLED,
                        SeamlessChunksConfig::isWorkerPoolEnabled,
                        SeamlessChunksConfig::setWorkerPoolEnabled
                ))
                .option(Option.<ChunkWorkerMode>createBuilder()
                        .name(Component.translatable("seamlesschunks.config.worker_pool_mode_label"))
                        .description(OptionDescription.of(Component.translatable("seamlesschunks.config.worker_pool_mode_label")))
                        .binding(ChunkWorkerMode.AUTO, SeamlessChunksConfig::getWorkerPoolMode, SeamlessChunksConfig::setWorkerPoolMode)
                        .controller(opt -> EnumControllerBuilder.create(opt)
                                .enumClass(ChunkWorkerMode.class)
                                .valueFormatter(mode -> Component.translatable(
                                        mode == ChunkWorkerMode.AUTO
                                                ? "seamlesschunks.config.worker_pool_mode.auto"
                                                : "seamlesschunks.config.worker_pool_mode.manual"
                                )))
                        .build())
                .option(Option.<Integer>createBuilder()
                        .name(Component.translatable("seamlesschunks.config.worker_pool_threads"))
                        .description(OptionDescription.of(Component.translatable("seamlesschunks.config.worker_pool_threads")))
                        .binding(ChunkOptimization.DEFAULT_WORKER_POOL_THREADS, SeamlessChunksConfig::getWorkerPoolThreads, SeamlessChunksConfig::setWorkerPoolThreads)
                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                .range(1, 16)
                                .step(1))
                        .build())
                .option(boolOption(
                        "seamlesschunks.config.detailed_statistics",
                        true,
                        SeamlessChunksConfig::isDetailedStatisticsEnabled,
                        SeamlessChunksConfig::setDetailedStatisticsEnabled
                ))
                .build();
    }

    /**
     * Network tab: the LAN threshold slides from 1 to 200 (default 30) and the high-ping threshold
     * from 50 to 1000 (default 150). The two sliders are independent and overlap between 50 and
     * 200.
     */
    private static ConfigCategory networkCategory() {
        return ConfigCategory.createBuilder()
                .name(Component.translatable("seamlesschunks.config.section.network"))
                .option(intSlider(
                        "seamlesschunks.config.lan_ping_threshold",
                        ChunkOptimization.DEFAULT_LAN_PING_THRESHOLD_MS,
                        1,
                        200,
                        SeamlessChunksConfig::getLanPingThresholdMs,
                        SeamlessChunksConfig::setLanPingThresholdMs
                ))
                .option(intSlider(
                        "seamlesschunks.config.high_ping_threshold",
                        ChunkOptimization.DEFAULT_HIGH_PING_THRESHOLD_MS,
                        50,
                        1000,
                        SeamlessChunksConfig::getHighPingThresholdMs,
                        SeamlessChunksConfig::setHighPingThresholdMs
                ))
                .build();
    }

    /**
     * Server tab: six sliders in one group, which uses the same name key as the tab. Chunk rates
     * move in 0.5 steps, so a slider from 9 to 256 has (256 - 9) / 0.5 + 1 = 495 positions; the
     * batch and pass counts are whole numbers.
     */
    private static ConfigCategory serverCategory() {
        // Ranges are: start rate 9 to 256 (default 32), max rate 16 to 256 (default 128), min
        // after ack 9 to 256 (default 24), initial unacknowledged batches 1 to 16 (default 8), and
        // send and distance-manager passes 1 to 8 (default 3 each). Each slider is independent, so
        // the start rate can be set above the max rate.
        return ConfigCategory.createBuilder()
                .name(Component.translatable("seamlesschunks.config.section.server"))
                .group(OptionGroup.createBuilder()
                        .name(Component.translatable("seamlesschunks.config.section.server"))
                        .option(floatSlider(
                                "seamlesschunks.config.start_chunks_per_tick",
                                ChunkOptimization.DEFAULT_START_CHUNKS_PER_TICK,
                                9.0F,
                                256.0F,
                                0.5F,
                                SeamlessChunksConfig::getStartChunksPerTick,
                                SeamlessChunksConfig::setStartChunksPerTick
                        ))
                        .option(floatSlider(
                                "seamlesschunks.config.max_chunks_per_tick",
                                ChunkOptimization.DEFAULT_MAX_CHUNKS_PER_TICK,
                                16.0F,
                                256.0F,
                                0.5F,
                                SeamlessChunksConfig::getMaxChunksPerTick,
                                SeamlessChunksConfig::setMaxChunksPerTick
                        ))
                        .option(floatSlider(
                                "seamlesschunks.config.min_chunks_after_ack",
                                ChunkOptimization.DEFAULT_MIN_CHUNKS_AFTER_ACK,
                                9.0F,
                                256.0F,
                                0.5F,
                                SeamlessChunksConfig::getMinChunksAfterAck,
                                SeamlessChunksConfig::setMinChunksAfterAck
                        ))
                        .option(intSlider(
                                "seamlesschunks.config.initial_unack_batches",
                                ChunkOptimization.DEFAULT_INITIAL_UNACK_BATCHES,
                                1,
                                16,
                                SeamlessChunksConfig::getInitialUnackBatches,
                                SeamlessChunksConfig::setInitialUnackBatches
                        ))
                        .option(intSlider(
                                "seamlesschunks.config.chunk_send_passes",
                                ChunkOptimization.DEFAULT_CHUNK_SEND_PASSES_PER_TICK,
                                1,
                                8,
                                SeamlessChunksConfig::getChunkSendPassesPerTick,
                                SeamlessChunksConfig::setChunkSendPassesPerTick
                        ))
                        .option(intSlider(
                                "seamlesschunks.config.distance_manager_passes",
                                ChunkOptimization.DEFAULT_DISTANCE_MANAGER_PASSES_PER_TICK,
                                1,
                                8,
                                SeamlessChunksConfig::getDistanceManagerPassesPerTick,
                                SeamlessChunksConfig::setDistanceManagerPassesPerTick
                        ))
                        .build())
                .build();
    }

    /**
     * Client tab: minimum boosted rate 0 to 256 in 0.5 steps (default 32), boost multiplier 1.0 to
     * 5.0 in 0.1 steps (default 3.0, giving 41 positions), and render quota 2 to 16 (default 8).
     */
    private static ConfigCategory clientCategory() {
        return ConfigCategory.createBuilder()
                .name(Component.translatable("seamlesschunks.config.section.client"))
                .option(floatSlider(
                        "seamlesschunks.config.min_boosted_chunks",
                        ChunkOptimization.DEFAULT_MIN_BOOSTED_CHUNKS_PER_TICK,
                        0.0F,
                        256.0F,
                        0.5F,
                        SeamlessChunksConfig::getMinBoostedChunksPerTick,
                        SeamlessChunksConfig::setMinBoostedChunksPerTick
                ))
                .option(floatSlider(
                        "seamlesschunks.config.client_boost_multiplier",
                        ChunkOptimization.DEFAULT_CLIENT_BOOST_MULTIPLIER,
                        1.0F,
                        5.0F,
                        0.1F,
                        SeamlessChunksConfig::getClientBoostMultiplier,
                        SeamlessChunksConfig::setClientBoostMultiplier
                ))
                .option(intSlider(
                        "seamlesschunks.config.high_priority_render_quota",
                        ChunkOptimization.DEFAULT_HIGH_PRIORITY_RENDER_QUOTA,
                        2,
                        16,
                        SeamlessChunksConfig::getHighPriorityRenderQuota,
                        SeamlessChunksConfig::setHighPriorityRenderQuota
                ))
                .build();
    }

    /**
     * Builds an on/off toggle. key names the option and is reused as its description, defaultValue
     * is what YACL restores on reset, and getter and setter connect it to the config. The boxed
     * Boolean types are what YACL's generic binding expects.
     */
    private static Option<Boolean> boolOption(
            String key,
            boolean defaultValue,
            Supplier<Boolean> getter,
            Consumer<Boolean> setter
    ) {
        return Option.<Boolean>createBuilder()
                .name(Component.translatable(key))
                .description(OptionDescription.of(Component.translatable(key)))
                .binding(defaultValue, getter, setter)
                .controller(BooleanControllerBuilder::create)
                .build();
    }

    /**
     * Integer slider with inclusive bounds and a fixed step of 1; for example, min 1 and max 8
     * give eight choices. Each default passed in lies inside its range.
     */
    private static Option<Integer> intSlider(
            String key,
            int defaultValue,
            int min,
            int max,
            Supplier<Integer> getter,
            Consumer<Integer> setter
    ) {
        return Option.<Integer>createBuilder()
                .name(Component.translatable(key))
                .description(OptionDescription.of(Component.translatable(key)))
                .binding(defaultValue, getter, setter)
                .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                        .range(min, max)
                        .step(1))
                .build();
    }

    /**
     * Float slider like intSlider but with a step the caller chooses. The number of positions is
     * (max - min) / step + 1; for example, 0 to 256 in steps of 0.5 gives 513.
     */
    private static Option<Float> floatSlider(
            String key,
            float defaultValue,
            float min,
            float max,
            float step,
            Supplier<Float> getter,
            Consumer<Float> setter
    ) {
        return Option.<Float>createBuilder()
                .name(Component.translatable(key))
                .description(OptionDescription.of(Component.translatable(key)))
                .binding(defaultValue, getter, setter)
                .controller(opt -> FloatSliderControllerBuilder.create(opt)
                        .range(min, max)
                        .step(step))
                .build();
    }
}
