package u;

import java.io.IOException;

// Stand-in for Media3's FileDataSource.FileDataSourceException.
public class d_2 extends IOException {
}
