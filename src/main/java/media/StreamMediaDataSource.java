/*
 * Feeds a media player from a MediaReader.IconSource, which it reads forward and repositions by
 * seeking. position tracks where the next byte comes from, starting at 0. After any read or IO
 * failure it becomes -1, which forces a seek on the next call. getSize returns -1, which
 * MediaDataSource treats as an unknown length.
 */
package media;

import android.media.MediaDataSource;

import java.io.IOException;

public final class StreamMediaDataSource extends MediaDataSource
{
    public final MediaReader.IconSource source;
    public long    position;

    public StreamMediaDataSource(MediaReader.IconSource _source)
    {
        super();
        this.source = _source;
    }

    @Override
    public void close() {
    }

    @Override
    public long getSize() {
        return -1;
    }

    @Override
    public int readAt(final long position, final byte[] buffer, int offset, int size) {
        // Returns -1 for end of stream or any failure, and otherwise the number of bytes read.
        if(size == 0) {
            return 0;
        }
        if(position < 0) {
            return -1;
        }

        try {
            final long oldPosition = this.position;
            final MediaReader.IconSource srcStream = this.source;

            // read and seek
            if(oldPosition != position) {
                // With position 100 and 50 bytes available, a request at 150 or later returns -1
                // as end of stream, while one at 120 seeks; after a failure position is -1, so
                // this test is skipped and it always seeks.
                if(oldPosition >= 0 && position >= oldPosition + srcStream.available()) {
                    return -1;
                }
                srcStream.seek(position);
                this.position = position;
            }
            // Never asks the stream for more than it reports available; a request for 4096 bytes
            // with 1000 available reads at most 1000.
            if(size > srcStream.available()) {
                size = srcStream.available();
            }
            final int newOffset = srcStream.read(buffer, offset, size);
            if(newOffset < 0) {
                this.position = -1;
                return -1;
            }
            this.position += newOffset;

            return newOffset;
        }
        catch(final IOException e) {
            this.position = -1;

            return -1;
        }
    }
}
