package app.catalog;

import java.util.List;
import collections.Lists;

public abstract class Resolutions {
    public static final List<Integer> resolutions = Lists.of(new Integer[]{480, 720, 1080});
}
