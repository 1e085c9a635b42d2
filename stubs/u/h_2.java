package u;

// Stand-in for Media3's HttpDataSource.InvalidResponseCodeException: the server answered with a
// status that is not 2xx.
public class h_2 extends f_2 {
    public h_2(int responseCode) {
        super("Response code: " + responseCode, null);
    }
}
