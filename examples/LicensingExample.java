/*
 * Prints, through the licensing API, each product's names and the license types it supports. It
 * then prints the ID for a serial number, which is the first argument or a default. It reports
 * whether a product named Reader could be obtained. Last, it prints each dongle found with its
 * product licenses. The storage path is set right after initialize, so the dongle lookup reads the
 * examples folder under the working directory.
 */
import com.pelnenor.licensing.NLicense;
import com.pelnenor.licensing.NLicenseManager;
import com.pelnenor.licensing.NLicenseProductInfo;
import com.pelnenor.licensing.NLicenseType;
import com.pelnenor.licensing.NLicManDongle;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses the licensing API: the product catalogue, an ID for a serial number, an attempt to obtain
 * a product, and the dongles (the *.dongle files of this folder). Run it as the README says.
 */
public class LicensingExample {

	public static void main(String[] args) throws IOException {
		NLicenseManager.initialize();
		NLicenseManager.setWritableStoragePathN(Paths.get("examples").toAbsolutePath().toString());
		for (int id : NLicenseManager.getProductIDs()) {
			List<NLicenseType> types = new ArrayList<>();
			// Tries every license type on each product and keeps the ones it supports, in enum
			// order.
			for (NLicenseType type : NLicenseType.values()) {
				if (NLicenseManager.isLicenseTypeSupported(id, type)) {
					types.add(type);
				}
			}
			// Both names are asked for with the first supported type, so this line needs each
			// product to support at least one type; with none, get(0) throws.
			System.out.println("Product " + id + ": " + NLicenseManager.getShortProductName(id, types.get(0))
					+ " (" + NLicenseManager.getLongProductName(id, types.get(0)) + "), " + types);
		}
		String serial = args.length > 0 ? args[0] : "SN-0001";
		System.out.println("ID for serial number " + serial + ": " + NLicense.generateID(serial));
		// A false result is printed as a refusal rather than ending the run.
		boolean obtained = NLicense.obtain("/local", 5000, "Reader");
		System.out.println(obtained ? "Reader obtained" : "Reader not obtained: the licensing server refused");
		for (NLicManDongle dongle : NLicenseManager.getDongles()) {
			System.out.println("Dongle " + dongle.getHardwareID() + " of distributor " + dongle.getDistributorID());
			for (NLicenseProductInfo license : dongle.getLicenses()) {
				System.out.println("  " + NLicenseManager.getShortProductName(license) + ", " + license.getLicenseType()
						+ ", " + license.getLicenseCount() + " left, " + license.getOSFamily());
			}
		}
	}
}
