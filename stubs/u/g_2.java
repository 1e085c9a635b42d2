package u;

// Stand-in for Media3's HttpDataSource.InvalidContentTypeException.
public class g_2 extends f_2 {
    public g_2(String contentType) {
        super("Invalid content type: " + contentType, null);
    }
}
