/*
 * Keeps one static ForkJoinPool tied to the server lifecycle. It is created before start as if at
 * 20 TPS, resized every 40 ticks when the TPS-based thread count changes, and shut down on stop or
 * when the config disables it. forEachIndex spreads an index range over the pool with a splitting
 * CountedCompleter. Small ranges, or a pool of one thread, run on the calling thread instead. It
 * records which indices finished, so a failed batch redoes only the rest. Pool replacement happens
 * under LOCK, while volatile fields let readers see the latest pool without locking.
 */
package com.norvebex.worker;

import com.mojang.logging.LogUtils;
import com.norvebex.config.SeamlessChunksConfig;
import com.norvebex.metrics.ChunkLoadMetrics;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountedCompleter;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;

import org.slf4j.Logger;

public final class ChunkWorkerPool {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final Object LOCK = new Object();
	private static final int PARALLEL_INDEX_THRESHOLD = 24;
	private static final long ADAPT_INTERVAL_TICKS = 40L;

	private static final AtomicLong TASKS_COMPLETED = new AtomicLong();
	private static final AtomicLong PARALLEL_BATCHES = new AtomicLong();

	private static volatile ForkJoinPool pool;
	private static volatile int poolSize;
	/**
	 * -1 never equals a resolved count, so the next adapt check calls ensurePool.
	 */
	private static volatile int lastDesiredThreads = -1;
	/**
	 * Only the server tick callback reads and writes this counter.
	 */
	private static int ticksUntilAdapt = (int) ADAPT_INTERVAL_TICKS;
	private static boolean registered;

	private ChunkWorkerPool() {
	}

	public static void register() {
		if (registered) {
			return;
		}
		registered = true;
		LifecycleEvent.SERVER_BEFORE_START.register(server -> ensurePool(resolveDesiredThreads(20.0D)));
		LifecycleEvent.SERVER_STOPPED.register(server -> shutdown());
		TickEvent.SERVER_POST.register(ChunkWorkerPool::onServerTick);
	}

	public static boolean isActive() {
		return SeamlessChunksConfig.isWorkerPoolActive() && pool != null && !pool.isShutdown();
	}

	public static int currentPoolSize() {
		return poolSize;
	}

	public static long tasksCompleted() {
		return TASKS_COMPLETED.get();
	}

	public static long parallelBatches() {
		return PARALLEL_BATCHES.get();
	}

	/**
	 * Example for AUTO on 8 cores: (8-1)/2 = 3 and min(8, 3) = 3, so base is 3. At 18 TPS it
	 * returns (3+1)/2 = 2, at 16 TPS max(1, 3/4) = 1, and below 15 TPS it returns 1. A result of 0
	 * means the pool is off, and ensurePool treats that as shutdown.
	 */
	public static int resolveDesiredThreads(double tps) {
		if (!SeamlessChunksConfig.isWorkerPoolActive()) {
			return 0;
		}
		int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
		int base;
		if (SeamlessChunksConfig.getWorkerPoolMode() == ChunkWorkerMode.MANUAL) {
			base = SeamlessChunksConfig.getWorkerPoolThreads();
		} else {
			base = Math.max(1, Math.min(8, Math.max(1, (cores - 1) / 2)));
			if (cores >= 8) {
				base = Math.max(base, 2);
			}
		}
		// Manual counts are clamped too, so 32 threads on 8 cores becomes 8.
		base = Mth.clamp(base, 1, Math.max(1, cores));
		// Scale the thread count down as the server falls behind
		if (tps < 15.0D) {
			return 1;
		}
		if (tps < 17.0D) {
			return Math.max(1, base / 4);
		}
		if (tps < 19.0D) {
			return Math.max(1, (base + 1) / 2);
		}
		return base;
	}

	public static void forEachIndex(int size, IntConsumer action) {
		if (size <= 0) {
			return;
		}
		if (size < PARALLEL_INDEX_THRESHOLD || !isActive() || poolSize <= 1) {
			for (int i = 0; i < size; i++) {
				action.accept(i);
			}
			TASKS_COMPLETED.addAndGet(size);
			return;
		}
		PARALLEL_BATCHES.incrementAndGet();
		// The pool is read once, so the submit and the quiescence wait below use the same pool
		// even if a resize swaps the field.
		ForkJoinPool active = pool;
		// Each leaf sets an index's slot to 1 only after its action returns.
		AtomicIntegerArray completed = new AtomicIntegerArray(size);
		try {
			active.submit(new IndexRangeTask(null, 0, size, action, completed)).join();
		} catch (RuntimeException e) {
			LOGGER.warn("[SeamlessChunks] Worker batch failed; falling back to sequential", e);
			// Let the batch's other ranges finish first, then run only the indices they left undone
			if (active != null) {
				active.awaitQuiescence(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			}
			// If an action throws, that index and the rest of its leaf stay at 0 and run again
			// here. A throw in this loop reaches the caller.
			for (int i = 0; i < size; i++) {
				if (completed.get(i) == 0) {
					action.accept(i);
				}
			}
		}
		// The count grows by the full size whether the batch ran in parallel or partly through the
		// fallback.
		TASKS_COMPLETED.addAndGet(size);
	}

	public static void notifyConfigChanged() {
		synchronized (LOCK) {
			lastDesiredThreads = -1;
		}
		if (SeamlessChunksConfig.isWorkerPoolActive()) {
			ensurePool(resolveDesiredThreads(ChunkLoadMetrics.lastServerTps()));
		} else {
			shutdown();
		}
	}

	private static void onServerTick(MinecraftServer server) {
		// The rest of the method runs once every 40 ticks.
		if (--ticksUntilAdapt > 0) {
			return;
		}
		ticksUntilAdapt = (int) ADAPT_INTERVAL_TICKS;
		if (!SeamlessChunksConfig.isWorkerPoolActive()) {
			if (pool != null) {
				shutdown();
			}
			return;
		}
		double tps = ChunkLoadMetrics.lastServerTps();
		int desired = resolveDesiredThreads(tps);
		if (desired != lastDesiredThreads) {
			ensurePool(desired);
		}
	}

	private static void ensurePool(int threads) {
		if (threads <= 0) {
			shutdown();
			return;
		}
		synchronized (LOCK) {
			// If a live pool already has the wanted size, it is kept and only the count is
			// recorded.
			if (pool != null && !pool.isShutdown() && poolSize == threads) {
				lastDesiredThreads = threads;
				return;
			}
			ForkJoinPool previous = pool;
			// Workers are daemon threads named by pool index, and asyncMode is false.
			ForkJoinPool created = new ForkJoinPool(threads, forkJoinPool -> {
				ForkJoinWorkerThread worker = ForkJoinPool.defaultForkJoinWorkerThreadFactory.newThread(forkJoinPool);
				worker.setName("SeamlessChunks-Worker-" + worker.getPoolIndex());
				worker.setDaemon(true);
				return worker;
			}, null, false);
			// The new pool is published before the old one stops. New batches use it while the old
			// pool gets up to 250 ms to drain before being forced down.
			pool = created;
			poolSize = threads;
			lastDesiredThreads = threads;
			LOGGER.debug("[SeamlessChunks] Worker pool size set to {}", threads);
			if (previous != null) {
				previous.shutdown();
				try {
					if (!previous.awaitTermination(250L, TimeUnit.MILLISECONDS)) {
						previous.shutdownNow();
					}
				} catch (InterruptedException interrupted) {
					previous.shutdownNow();
					// Restores the interrupt flag that awaitTermination cleared.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	private static void shutdown() {
		synchronized (LOCK) {
			ForkJoinPool active = pool;
			// The fields are cleared before the wait, so isActive reports false for the whole
			// shutdown.
			pool = null;
			poolSize = 0;
			lastDesiredThreads = -1;
			if (active == null) {
				return;
			}
			active.shutdown();
			try {
				if (!active.awaitTermination(500L, TimeUnit.MILLISECONDS)) {
					active.shutdownNow();
				}
			} catch (InterruptedException interrupted) {
				active.shutdownNow();
				Thread.currentThread().interrupt();
			}
		}
	}

	public static float[] computePlayerWeights(int playerCount, double tps) {
		float[] weights = new float[Math.max(0, playerCount)];
		if (playerCount <= 0) {
			return weights;
		}
		// Example: at 10 TPS the factor is 0.5. With 4 players, equalShare is 0.25 and blended is
		// 0.25 + 0.75 * 0.5 = 0.625.
		float tpsFactor = Mth.clamp((float) (tps / 20.0D), 0.35F, 1.0F);
		float equalShare = 1.0F / playerCount;
		forEachIndex(playerCount, i -> {
			// Nothing here depends on i, so every player gets the same weight. Compatibility mode
			// raises it to at least 0.85.
			float blended = equalShare + (1.0F - equalShare) * tpsFactor;
			if (SeamlessChunksConfig.isCompatibilityMode()) {
				blended = Math.max(blended, 0.85F);
			}
			weights[i] = Mth.clamp(blended, 0.25F, 1.0F);
		});
		return weights;
	}

	public static List<Integer> orderPlayersByDemand(int[] pendingChunksByPlayer) {
		int n = pendingChunksByPlayer.length;
		List<Integer> order = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			order.add(i);
		}
		if (n <= 1) {
			return order;
		}
		int[] scores = new int[n];
		forEachIndex(n, index -> scores[index] = pendingChunksByPlayer[index]);
		// Sorts by pending chunks, highest first. List.sort is stable, so ties keep ascending
		// index order: [3, 7, 3] gives [1, 0, 2].
		order.sort((left, right) -> Integer.compare(scores[right.intValue()], scores[left.intValue()]));
		return order;
	}

	/**
	 * Halves a range until each piece has at most 16 indices. Leaves call tryComplete, and
	 * completion climbs the parent links until the root finishes and join returns.
	 */
	private static final class IndexRangeTask extends CountedCompleter<Void> {
		private static final int LEAF_SIZE = 16;
		private final int from;
		private final int to;
		private final IntConsumer action;
		private final AtomicIntegerArray completed;

		private IndexRangeTask(CountedCompleter<?> parent, int from, int to, IntConsumer action, AtomicIntegerArray completed) {
			super(parent);
			this.from = from;
			this.to = to;
			this.action = action;
			this.completed = completed;
		}

		@Override
		public void compute() {
			int length = to - from;
			if (length <= LEAF_SIZE) {
				for (int i = from; i < to; i++) {
					action.accept(i);
					completed.set(i, 1);
				}
				tryComplete();
				return;
			}
			// Fork the upper half and process the lower half on this thread
			int mid = from + (length >>> 1);
			// Both halves name this task as parent. The first half to finish drops this count from
			// 1 to 0, and the second completes this task and passes completion upward.
			addToPendingCount(1);
			new IndexRangeTask(this, mid, to, action, completed).fork();
			new IndexRangeTask(this, from, mid, action, completed).compute();
		}
	}
}
