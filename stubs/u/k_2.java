package u;

import java.io.IOException;

// Stand-in for Media3's UdpDataSource.UdpDataSourceException.
public class k_2 extends IOException {
}
