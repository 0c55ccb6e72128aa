/*
 * Carries the verifier's answer, or the exception it threw, from the background thread to
 * onPostExecute.
 */
package app.license;

public final class LicenseResult {
  boolean licensed;
  Exception error;

  protected LicenseResult() {
  }
}
