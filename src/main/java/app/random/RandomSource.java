/*
 * Abstract integer source whose shared default instance forwards every nextInt call to the
 * platform default random, which is obtained once when the class loads.
 */
package app.random;

import java.io.Serializable;

import platform.RandomSources;

public abstract class RandomSource {
    public static final RandomSource.DefaultRandom defaultInstance = new RandomSource.DefaultRandom();
    public abstract int nextInt();

    public static final class DefaultRandom extends RandomSource implements Serializable {
        @Override
        public final int nextInt() {
            return RandomSource.delegate.nextInt();
        }
    }

    public static final RandomSource delegate = RandomSources.instance.defaultRandom();

}
