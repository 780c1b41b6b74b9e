// Stand-in for the client's chunk batch pacing: measures how long the chunks of each batch take to take in,
// and asks for as many chunks a tick as fit its time budget for them.
package net.minecraft.client.multiplayer;

public class ChunkBatchSizeCalculator {
    private static final double TICK_BUDGET_NANOS = 5_000_000.0;
    private static final float MAX_CHUNKS_PER_TICK = 64.0F;

    private double nanosPerChunk = 500_000.0;
    private long batchStartNanos = System.nanoTime();

    public void onBatchStart() {
        this.batchStartNanos = System.nanoTime();
    }

    public void onBatchFinished(int batchSize) {
        if (batchSize > 0) {
            double measured = (double) (System.nanoTime() - this.batchStartNanos) / batchSize;
            this.nanosPerChunk = this.nanosPerChunk * 0.8 + measured * 0.2;
        }
    }

    public float getDesiredChunksPerTick() {
        return (float) Math.min(MAX_CHUNKS_PER_TICK, TICK_BUDGET_NANOS / Math.max(1.0, this.nanosPerChunk));
    }
}
