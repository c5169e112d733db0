/*
 * Top-level wrapper holding a Data object; toString shows only Data's hilite count.
 */
package hk.fennolin.model;

import java.io.Serializable;

public class HiliteData implements Serializable {

    private static final long serialVersionUID = 1L;
    public Data data;

    @Override
    public String toString() {
        return "HiliteData [data=" + data.toString() + "]";
    }
}
