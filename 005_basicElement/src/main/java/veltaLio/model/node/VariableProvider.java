/*
 * Lets a node report the names of variables it defines.
 */
package veltaLio.model.node;

import java.util.List;

public interface VariableProvider {
    public List<String> getVariableNames();
}
