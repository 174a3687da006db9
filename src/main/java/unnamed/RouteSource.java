package unnamed;

/**
 * Route
 */
public interface RouteSource {

  /**
   * Get the size of this route...
   *
   * @return	number of items in this route
   */
  int size();


  /**
   * Get route item for index
   */
  Storable getItem(int i);
}
