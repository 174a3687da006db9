package unnamed;

import app.map.LoginHandler;

/**
 * This is class that converts Latitude, Longitude to UTM X, Y
 */
public final class UtmConverter  {

    // conversion result values
    private double northing = 0, easting = 0;  // resulting X,Y

    private double latitude = 0;
    private double longitude = 0;

    /**
     * Constructor method that converts latitude-longitude data into UTM data.
     *
     * @param lat Latitude in degrees
     * @param lon Longitude in degrees
     */
    public UtmConverter(double lat, double lon) {

      latitude = lat;
      longitude = lon;

      // All angles are in radians from here on.
      double ang_diff_lat = Math.toRadians(latitude);
      // central meridian at 15 degrees east
      double ang_diff_lon = Math.toRadians(longitude) - Math.toRadians(15.0);

      double latit2 = Math.sin(ang_diff_lat);

      // conformal latitude
      double mu = ang_diff_lat - latit2*Math.cos(ang_diff_lat)*
                                        (0.006694380022900787+
                                         latit2*3.729560211045298e-05*latit2+
                                         latit2*2.5925275189740247e-07*latit2*latit2*latit2+
                                         latit2*1.9716989472842215e-09*latit2*latit2*latit2*latit2*latit2);

      // Latitude on the sphere rotated by the longitude offset.
      double north1 = LoginHandler.atan(Math.tan(mu)/ Math.cos(ang_diff_lon));

      double lon_factor = Math.cos(mu)*Math.sin(ang_diff_lon);
      // Inverse hyperbolic tangent of lon_factor; lon_factor must stay strictly between -1 and 1.
      double east1 = 0.5 * LoginHandler.log( (lon_factor+1.0)/(1.0-lon_factor));

      // Eighth-order series coefficient, computed as 49561·n⁴/161280 with n as given.
      double n8 = 49561.0*LoginHandler.pow(0.0016792203946287448, 4.0)/161280.0;

      // scaled meridian radius times series expansion
      northing = 6.36490216611274E06*(north1 + 0.0008377318247344344*Math.sin(north1*2.0)*MapLoader.cosh(east1*2.0)+
                          7.608527788826163e-07*Math.sin(north1*4.0)*MapLoader.cosh(east1*4.0)+
                          1.1976380191731534e-09*Math.sin(north1*6.0)*MapLoader.cosh(east1*6.0)+
                          n8*Math.sin(north1*8.0)*MapLoader.cosh(east1*8.0));

      // false easting of 500000
      easting = 6.36490216611274E06*(east1 + 0.0008377318247344344 * Math.cos(north1*2.0)*MapLoader.sinh(east1*2.0)+
                         7.608527788826163e-07 * Math.cos(north1*4.0)*MapLoader.sinh(east1*4.0)+
                         1.1976380191731534e-09 * Math.cos(north1*6.0)*MapLoader.sinh(east1*6.0)+
                         n8 * Math.cos(north1*8.0)*MapLoader.sinh(east1*8.0))
                + 500000.0;
    }

    public final double getNorthing() {
        return northing;
    }

    public final double getEasting() {
        return easting;
    }
}
