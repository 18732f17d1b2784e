package app.model;

import java.util.concurrent.atomic.AtomicInteger;

/** Gives each new builder its own seed: 1, 2, 3, ... in the order asked. */
public final class SeedGenerator {

    private static final AtomicInteger LAST = new AtomicInteger();

    private SeedGenerator() {
    }

    public static int next() {
        return LAST.incrementAndGet();
    }
}
