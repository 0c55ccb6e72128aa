package com.samsung.zirconia;

final class LicenseCheckTask implements Runnable {
   final LicenseManager owner;

   private LicenseCheckTask(LicenseManager owner) {
      this.owner = owner;
   }

   private boolean checkLicense() {
      return NativeInterface.checkLicenseFile(owner.licenseFile, owner.licenseId, owner.licenseKey);
   }

   /**
    * Status is 11 while checking and becomes 0 only on success. A local license file must pass
    * both native checks. Otherwise, unless offlineOnly, the verifier runs. Exactly one callback
    * fires, and access$3500 runs on every path.
    */
   @Override
   public final void run() {
      owner.status = 11;
      boolean licensed;
      if(this.checkLicense()) {
         String codePath = owner.context.getPackageCodePath();
         licensed = NativeInterface.checkLicenseFile2(owner.licenseFile, codePath);
         if(licensed) {
            owner.status = 0;
            licensed = true;
         } else {
            owner.status = 82;
            LicenseManager.access$2300(owner);
         }
      } else if(!owner.offlineOnly) {
         String codePath = owner.context.getPackageCodePath();
         LicenseVerifier verifier = new LicenseVerifier(owner.licenseId, owner.licenseKey, owner.verifyData, owner.verifyOption, owner.verifyExtra, owner.licenseFile, codePath);
         owner.status = verifier.verify();
         // The verifier's result counts only when it returns 50 and the license file then passes
         // checkLicense.
         if(owner.status != 50 || !this.checkLicense()) {
            licensed = false;
         } else {
            owner.status = 0;
            licensed = true;
         }
      } else {
         licensed = false;
      }

      if(licensed) {
         if(owner.callback != null) {
            owner.callback.onLicensed();
         }
      } else if(owner.callback != null) {
         owner.callback.onNotLicensed();
      }

      LicenseManager.access$3500(owner);
   }

   // The byte argument is not used; it only gives the package a way to construct the task.
   LicenseCheckTask(LicenseManager owner, byte unused) {
      this(owner);
   }
}
