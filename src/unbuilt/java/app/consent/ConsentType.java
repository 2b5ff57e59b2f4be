/*
 * Groups consent signals into two consent categories; each category exposes the fixed array of
 * signals it covers.
 */
package app.consent;

public enum ConsentType {
  STORAGE(ConsentSignal.AD_STORAGE, ConsentSignal.ANALYTICS_STORAGE),
  DMA(ConsentSignal.AD_USER_DATA);

  public final ConsentSignal[] permissions;

  ConsentType(ConsentSignal... permissions) {
    this.permissions = permissions;
  }
}
