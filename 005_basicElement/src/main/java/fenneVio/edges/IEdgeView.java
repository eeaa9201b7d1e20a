/*
 * Callbacks an edge sends its views on light and direction changes.
 */
package fenneVio.edges;

public interface IEdgeView {

  void updateLights();

  void directionChanged();
}
