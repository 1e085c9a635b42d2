package androidx.media3.datasource;

import java.io.IOException;

// Stand-in for Media3's UdpDataSource.UdpDataSourceException.
public class UdpDataSourceException extends IOException {
}
