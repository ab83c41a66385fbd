/*
 * Unsupported-operation error that carries the FeatureInfo that was not available. The message is
 * "Missing " followed by String.valueOf of it, so a null feature gives "Missing null".
 */
package common.api;

import status.FeatureInfo;

public final class MissingFeatureException extends UnsupportedOperationException
{
    public final FeatureInfo feature;

    public MissingFeatureException(FeatureInfo _feature)
    {
        feature = _feature;
    }

    @Override
    public final String getMessage()
    {
        final String features = String.valueOf(feature);
        return "Missing " + features;
    }
}
