/*
 * Checks the stored client id with the login server through LoginClient, keeps the outcome in
 * loggedIn and clientId, and passes both to MobileMain.showStartup in onStart. A reply arrives in
 * onLoaded as a status, flags, and an id or error text. An accepted 32-character id is saved
 * through Settings. The class also holds static atan, log and pow approximations built from
 * argument reduction and truncated series.
 */
package app.map;

import java.io.IOException;

import unnamed.AppContext;
import unnamed.Settings;
import unnamed.Log;
import unnamed.LoadListener;
import unnamed.LoginClient;
import unnamed.Messages;

public class LoginHandler implements LoadListener {

    private MobileMain owner;
    private boolean loggedIn;
    private String clientId;

    public LoginHandler(MobileMain display) {
        loggedIn = false;
        clientId = "";
        owner = display;
    }

    public final void validateClientId() {
        try {
            // Only a 32-character stored id is sent. Any other length, including an empty id,
            // skips the network and goes straight to onStart, so the login form appears.
            if (Settings.getPhoneId().length() == 32) { // our client id is still valid?
                String url = "http://mobile.tracker.example/login?client_id=" + Settings.getPhoneId();
                LoginClient client = new LoginClient();
                client.setListener(this);
                client.sendClientId(url);
            } else {
                loggedIn = false;
                onStart();
            }
        } catch (Exception e) {
            Log.error("Login::validatePhoneID", e);
        }
    }

    /**
     * item[0] is the status, item[1] the flags in decimal, and item[2] the id or, when the status
     * is not OK, the error text. Any exception, such as a shorter array or non-numeric flags, is
     * dropped and leaves the fields as far as they were set.
     */
    public final void onLoaded(String[] item) {
        try {
            if (item[0].equals("OK")) {

                if (item[1] != null) {
                    AppContext.setFlags(Integer.parseInt(item[1]));
                }

                loggedIn = true;
                clientId = item[2];

                // The id is saved only when it has 32 characters. An alert is raised only if
                // saving that id fails.
                if (item[2].length() == 32 && !Settings.setPhoneId(item[2])) {
                    owner.showAlert(Messages.getString(Messages.ERROR),
                            Messages.getString(Messages.SET_PHONE_ID_FAILED));
                }
            } else {
                loggedIn = false;
                if (item[2] != null) {
                    clientId = item[2]; // contains the error message
                }
            }

            Log.trace("Login::itemParsed() " + item[1]);
            Log.trace("Login::itemParsed() " + item[2]);
        } catch (Exception e) {
        }
    }

    public final void onError(IOException e) {
        owner.showAlert("Exception", e.toString());
    }

    public final void onFinish() {
    }

    /**
     * Reports the fields as they stand, so it shows a reply's result only when called after
     * onLoaded.
     */
    public final void onStart() {
        owner.showStartup(loggedIn, clientId);
    }

    /**
     * Leaves owner null, so onError and onStart need an instance from the other constructor.
     */
    public LoginHandler() {
    }

    /**
     * Approximates the arc tangent of x.
     */
    public static double atan(double x) {
        // Folds x into [0, 1] with atan(-x) = -atan(x) and atan(x) = pi/2 - atan(1/x), and adds
        // pi/6 back for each reduction step. For x = 2: inverting gives 0.5, one step gives about
        // -0.060, the fit gives about -0.060, adding pi/6 gives 0.4636, and pi/2 minus that gives
        // 1.1071.
        boolean negative = false;
        boolean inverted = false;
        int steps = 0;
        if (x < 0.0) {
            x = -x;
            negative = true;
        }
        if (x > 1.0) {
            x = 1.0 / x;
            inverted = true;
        }
        // reduce the argument by pi/6 steps until it is below pi/12
        while (x > 0.2617993877991494) {
            steps++;
            x = (x * 1.7320508075688772 - 1.0) * (1.0 / (x + 1.7320508075688772));
        }
        double x2 = x * x;
        double result = ((0.55913709 / (x2 + 1.4087812)) + 0.60310579 - x2 * 0.05160454) * x;
        for (; steps > 0; steps--) {
            result += 0.5235987755982988;
        }
        if (inverted) {
            result = 1.5707963267948966 - result;
        }
        if (negative) {
            result = -result;
        }
        return result;
    }

    /**
     * Natural logarithm for values in (0, 1] by a series expansion.
     */
    private static double logFraction(double x) {
        if (!(x > 0.0)) {
            return Double.NaN;
        }
        double sum = 0.0;
        int shifts = 0;
        // Doubles x until it passes 1, then steps back once. This leaves mantissa in (0.5, 1] and
        // shifts counting the ln 2 terms to subtract. For 0.3 the values are 0.6 and then 1.2,
        // giving mantissa 0.6 and shifts 1.
        while (x > 0.0 && x <= 1.0) {
            x *= 2.0;
            shifts++;
        }
        double mantissa = x / 2.0;
        shifts--;
        double z = (mantissa - 1.0) / (mantissa + 1.0);
        double term = z;
        double z2 = z * z;
        // Twenty-five odd terms of 2 * atanh(z) give ln(mantissa). For z = -0.25 the sum is about
        // -0.511, and subtracting ln 2 gives -1.204, which is ln 0.3.
        for (long k = 1L; k < 50L; k += 2L) {
            sum += term / k;
            term *= z2;
        }
        double result = sum * 2.0;
        for (int j = 0; j < shifts; j++) {
            result += -0.6931471805599453;
        }
        return result;
    }

    /**
     * Approximates the natural logarithm of x.
     */
    public static double log(double x) {
        if (!(x > 0.0)) {
            return Double.NaN;
        }
        if (x == 1.0) {
            return 0.0;
        }
        if (x > 1.0) {
            return -logFraction(1.0 / x);
        }
        return logFraction(x);
    }

    /**
     * Approximates base raised to the power of exponent.
     */
    public static double pow(double base, double exponent) {
        // Exponent 0 is tested first, so pow(0, 0) is 1. Base 0 then gives 0 for every other
        // exponent, negative ones included.
        if (exponent == 0.0) {
            return 1.0;
        }
        if (exponent == 1.0) {
            return base;
        }
        if (base == 0.0) {
            return 0.0;
        }
        if (base == 1.0) {
            return 1.0;
        }
        long whole = (long) Math.floor(exponent);
        // Whole exponents multiply base by itself |whole| times, then take the reciprocal if
        // negative. For example, pow(-2, -3) gives -8 and then -0.125.
        if (exponent == whole) {
            boolean negative = false;
            if (exponent < 0.0) {
                negative = true;
            }
            double result = base;
            for (long k = 1L; k < (negative ? -whole : whole); k += 1L) {
                result *= base;
            }
            if (negative) {
                return 1.0 / result;
            }
            return result;
        }
        // Fractional exponents need a positive base and compute exp(exponent * ln base) from 49
        // series terms, taking the reciprocal when y is negative. For pow(4, 0.5), y is about
        // 0.693 and the result is 2. A zero or negative base here returns NaN.
        if (base > 0.0) {
            double y;
            if ((y = exponent * log(base)) == 0.0) {
                return 1.0;
            }
            double result = 1.0;
            boolean negative = y < 0.0;
            if (negative) {
                y = -y;
            }
            // exponential series
            double term = y;
            for (long k = 2L; k < 50L; k += 1L) {
                result += term;
                term = term * y / k;
            }
            if (negative) {
                return 1.0 / result;
            }
            return result;
        }
        return Double.NaN;
    }
}
