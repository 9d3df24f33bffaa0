/*
 * Stand-in for the maker's native licensing library, which can't be had. It exports every
 * function that the Java licensing classes declare native and does plain local work only:
 * the licensing server always refuses (nothing is ever obtained or activated); added licences
 * are only kept in memory; IDs are hashes of their input and this machine's host name; a
 * small table of made-up products serves as the catalogue; and a dongle is a text file named
 * *.dongle in the writable storage directory (distributor=, hardware=, product=<id> <type>
 * <count> lines). It makes no licences and applies no dongle updates.
 */
#define _DEFAULT_SOURCE /* scandir, gethostname */
#include "NCore.h"

#include <dirent.h>
#include <limits.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define CHECK(expr) do { NResult r_ = (expr); if (r_ < 0) return r_; } while (0)
#define LICENSE_NOT_OBTAINED 2
#define LICENSE_TYPE_COUNT 3
#define SERIAL_FORMAT "%d-%d-%d"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static NBool initialized;
static char *storagePath, *proxyHost;
static int proxyPort;
static char **licenses;
static int licenseCount;

static NResult checkText(const char *s) { return !s ? N_E_ARGUMENT_NULL : *s ? N_OK : N_E_ARGUMENT; }
static NResult putString(const char *s, HNString *rh) { return (*rh = NStringCreate(s)) ? N_OK : N_E_OUT_OF_MEMORY; }

static NResult checkObject(HNObject h, const char *type) {
	return !h ? N_E_ARGUMENT_NULL : NObjectIsOf(h, NTypeGet(type)) ? N_OK : N_E_ARGUMENT;
}

/* An int getter of a struct T (starting with the NObject header) whose type is named type. */
#define FIELD_GETTER(fn, T, type, field) NResult fn(HNObject h, int *rValue) { \
	CHECK(checkObject(h, type)); \
	if (!rValue) \
		return N_E_ARGUMENT_NULL; \
	*rValue = ((T *)h)->field; \
	return N_OK; \
}

/* ---- types ---- */

#define TYPE_OF(name) NResult name##TypeOf(HNObject *rhValue) { return NTypeOfName(#name, rhValue); }
TYPE_OF(NLicense)
TYPE_OF(NLicenseInfo)
TYPE_OF(NLicenseInfoType)
TYPE_OF(NLicenseInfoSourceType)
TYPE_OF(NLicenseInfoStatus)
TYPE_OF(NLicenseObtainedStatus)
TYPE_OF(NLicensingServiceStatus)
TYPE_OF(NLicenseType)
TYPE_OF(NLicenseProductInfo)
TYPE_OF(NLicManDongle)
TYPE_OF(NLicManDongleUpdateTicketInfo)
TYPE_OF(NLicManDongleUpdateTicketStatus)

NResult NLicenseManagerTypeOf(HNObject *rhValue) {
	CHECK(NTypeOfName("NLicenseManager", rhValue));
	/* Only the first call adds them; later calls keep the current values. */
	NTypeAddStaticProperty(*rhValue, "TrialMode", "false");
	NTypeAddStaticProperty(*rhValue, "UseHttps", "true");
	NTypeAddStaticProperty(*rhValue, "ClientId", "");
	return N_OK;
}

/* ---- licence server: always refuses ---- */

static NResult obtain(HNString names, NBool *available) {
	CHECK(checkText(names));
	if (!available)
		return N_E_ARGUMENT_NULL;
	*available = 0;
	return N_OK;
}

NResult NLicenseObtainN(HNString address, HNString port, HNString products, NBool *r) { return obtain(products, r); }
NResult NLicenseObtainComponentsN(HNString address, HNString port, HNString names, NBool *r) { return obtain(names, r); }
NResult NLicenseReleaseN(HNString products) { return products ? N_OK : N_E_ARGUMENT_NULL; }
NResult NLicenseReleaseComponentsN(HNString components) { return components ? N_OK : N_E_ARGUMENT_NULL; }

NResult NLicenseGetObtainedStatusN(HNString address, HNString port, HNString product, int *value) {
	if (!product || !value)
		return N_E_ARGUMENT_NULL;
	*value = LICENSE_NOT_OBTAINED;
	return N_OK;
}

NResult NLicenseIsComponentActivatedN(HNString name, NBool *value) {
	if (!name || !value)
		return N_E_ARGUMENT_NULL;
	*value = 0;
	return N_OK;
}

static NResult noLicenseInfo(HNString name, HNObject *rhValue) {
	if (!name || !rhValue)
		return N_E_ARGUMENT_NULL;
	*rhValue = NULL;
	return N_OK;
}

NResult NLicenseGetObtainedLicenseInfoN(HNString product, HNObject *rh) { return noLicenseInfo(product, rh); }
NResult NLicenseGetObtainedLicenseInfoForComponentN(HNString name, HNObject *rh) { return noLicenseInfo(name, rh); }

static NResult refuse(const void *a, const void *b) { return a && b ? N_E_SERVER_REFUSED : N_E_ARGUMENT_NULL; }
NResult NLicenseActivateOnlineN(HNString id, HNString *rhValue) { return refuse(id, rhValue); }
NResult NLicenseDeactivateOnlineN(HNString idGenPath, HNString license) { return refuse(license, license); }
NResult NLicenseDeactivateOnlineWithIdN(HNString license, HNString id) { return refuse(license, id); }
NResult NLicenseGetLicenseInfoOnlineN(HNString license, HNObject *rhValue) { return refuse(license, rhValue); }
NResult NLicManGetUpdateTicketInfoN(HNString number, HNObject *rhValue) { return refuse(number, rhValue); }

NResult NLicManDongleUpdateOnline(HNObject hDongle, HNObject hTicketInfo) {
	CHECK(checkObject(hDongle, "NLicManDongle"));
	return refuse(hTicketInfo, hTicketInfo);
}

NResult NLicManDongleUpdateOnlineWithDumpN(HNObject hDongle, HNObject hTicketInfo, HNObject hDump) {
	CHECK(checkObject(hDongle, "NLicManDongle"));
	if (!hTicketInfo)
		return N_E_ARGUMENT_NULL;
	CHECK(checkObject(hDump, "NBuffer"));
	return N_E_SERVER_REFUSED;
}

/* ---- licence info and update ticket info: the stand-in never makes one ---- */

static NResult noObject(HNObject h, const char *type) {
	NResult r = checkObject(h, type);
	return r ? r : N_E_INVALID_OPERATION;
}

#define INFO_GETTER(fn, T) NResult NLicenseInfo##fn(HNObject h, T r) { return noObject(h, "NLicenseInfo"); }
INFO_GETTER(GetType, int *)
INFO_GETTER(GetSourceType, int *)
INFO_GETTER(GetStatus, int *)
INFO_GETTER(GetLicenseId, HNString *)
INFO_GETTER(GetDistributorId, int *)
INFO_GETTER(GetSequenceNumber, int *)
NResult NLicenseInfoGetLicenses(HNObject h, void **a, int *n) { return noObject(h, "NLicenseInfo"); }

#define TICKET_INFO "NLicManDongleUpdateTicketInfo"
#define TICKET_GETTER(fn, T) NResult NLicManDongleUpdateTicketInfo##fn(HNObject h, T r) { return noObject(h, TICKET_INFO); }
TICKET_GETTER(GetNumber, HNString *)
TICKET_GETTER(GetStatus, int *)
TICKET_GETTER(GetIssueDate, long long *)
TICKET_GETTER(GetDongleDistributorId, int *)
TICKET_GETTER(GetDongleHardwareId, int *)
NResult NLicManDongleUpdateTicketInfoGetLicenses(HNObject h, void **a, int *n) { return noObject(h, TICKET_INFO); }

/* ---- added licences and IDs ---- */

static NResult keepLicense(const char *text, size_t size) {
	char *copy = malloc(size + 1), **list = NULL;
	if (!copy)
		return N_E_OUT_OF_MEMORY;
	memcpy(copy, text, size);
	copy[size] = '\0';
	pthread_mutex_lock(&lock);
	if ((list = realloc(licenses, (licenseCount + 1) * sizeof *list))) {
		licenses = list;
		licenses[licenseCount++] = copy;
	}
	pthread_mutex_unlock(&lock);
	if (!list)
		free(copy);
	return list ? N_OK : N_E_OUT_OF_MEMORY;
}

NResult NLicenseAddN(HNString license) {
	CHECK(checkText(license));
	return keepLicense(license, strlen(license));
}

NResult NLicenseAddFromBuffer(HNObject hBuffer) {
	const void *data;
	int size;
	CHECK(NBufferGetData(hBuffer, &data, &size));
	return size ? keepLicense(data, (size_t)size) : N_E_ARGUMENT;
}

static uint64_t fnv1a(uint64_t h, const char *s, size_t n) {
	while (n--)
		h = (h ^ (unsigned char)*s++) * 0x100000001b3ULL;
	return h;
}

/* FNV-1a of salt, input and host name (the NULs between them included), as hex groups. */
static NResult makeId(const char *salt, HNString input, HNString *rhValue) {
	char host[256] = "", id[40];
	uint64_t h;
	CHECK(checkText(input));
	if (!rhValue)
		return N_E_ARGUMENT_NULL;
	gethostname(host, sizeof host - 1);
	h = fnv1a(0xcbf29ce484222325ULL, salt, strlen(salt) + 1);
	h = fnv1a(fnv1a(h, input, strlen(input) + 1), host, strlen(host));
	snprintf(id, sizeof id, "%04X-%04X-%04X-%04X", (unsigned)(h >> 48) & 0xFFFF,
		(unsigned)(h >> 32) & 0xFFFF, (unsigned)(h >> 16) & 0xFFFF, (unsigned)h & 0xFFFF);
	return putString(id, rhValue);
}

NResult NLicenseGenerateIdN(HNString path, HNString serial, HNString *rh) { return makeId("id", serial, rh); }
NResult NLicenseGenerateDeactivationIdN(HNString path, HNString product, HNString *rh) { return makeId("dp", product, rh); }
NResult NLicenseGenerateDeactivationIdForLicenseN(HNString path, HNString l, HNString *rh) { return makeId("dl", l, rh); }

/* ---- licence manager settings ---- */

NResult NLicManInitialize(void) {
	initialized = 1;
	return N_OK;
}

static NResult getSetting(char **setting, HNString *rhValue) {
	NResult r;
	if (!rhValue)
		return N_E_ARGUMENT_NULL;
	pthread_mutex_lock(&lock);
	r = putString(*setting ? *setting : "", rhValue);
	pthread_mutex_unlock(&lock);
	return r;
}

static NResult setSetting(char **setting, HNString value) {
	char *copy;
	if (!value)
		return N_E_ARGUMENT_NULL;
	if (!(copy = NStringCreate(value)))
		return N_E_OUT_OF_MEMORY;
	pthread_mutex_lock(&lock);
	free(*setting);
	*setting = copy;
	pthread_mutex_unlock(&lock);
	return N_OK;
}

NResult NLicManGetWritableStoragePath(HNString *rhValue) { return getSetting(&storagePath, rhValue); }
NResult NLicManSetWritableStoragePathN(HNString hPath) { return setSetting(&storagePath, hPath); }
NResult NLicManGetProxyHost(HNString *rhValue) { return getSetting(&proxyHost, rhValue); }
NResult NLicManSetProxyHostN(HNString hHost) { return setSetting(&proxyHost, hHost); }

NResult NLicManGetProxyPort(int *rValue) {
	if (!rValue)
		return N_E_ARGUMENT_NULL;
	*rValue = __atomic_load_n(&proxyPort, __ATOMIC_SEQ_CST);
	return N_OK;
}

NResult NLicManSetProxyPort(int value) {
	__atomic_store_n(&proxyPort, value, __ATOMIC_SEQ_CST);
	return N_OK;
}

/* ---- product catalogue (made-up products) ---- */

typedef struct {
	int id;
	const char *shortName, *longName;
	int licenseTypes; /* bit (1 << NLicenseType value) */
	int osFamily; /* NOSFamily bits: WINDOWS 0x01, LINUX 0x02, MAC_OS 0x04, ANDROID 0x08, IOS 0x10 */
} Product;

static const Product catalogue[] = {
	{ 101, "Reader", "Document Reader", 0x1 | 0x2, 0x01 | 0x02 },
	{ 102, "Archiver", "File Archiver", 0x1 | 0x4, 0x01 | 0x02 | 0x04 },
	{ 103, "Viewer", "Map Viewer", 0x1 | 0x2 | 0x4, 0x02 | 0x08 | 0x10 },
};
#define PRODUCT_COUNT ((int)(sizeof catalogue / sizeof *catalogue))

static const Product *findProduct(int id) {
	int i;
	for (i = 0; i < PRODUCT_COUNT; i++)
		if (catalogue[i].id == id)
			return &catalogue[i];
	return NULL;
}

NResult NLicManGetProductIds(void **rarValues) {
	int i, *ids;
	if (!rarValues)
		return PRODUCT_COUNT;
	if (!(ids = malloc(PRODUCT_COUNT * sizeof *ids)))
		return N_E_OUT_OF_MEMORY;
	for (i = 0; i < PRODUCT_COUNT; i++)
		ids[i] = catalogue[i].id;
	*rarValues = ids;
	return PRODUCT_COUNT;
}

NResult NLicManIsLicenseTypeSupported(int productId, int licenseType, NBool *rValue) {
	const Product *p = findProduct(productId);
	if (!rValue)
		return N_E_ARGUMENT_NULL;
	if (!p || licenseType < 0 || licenseType >= LICENSE_TYPE_COUNT)
		return N_E_ARGUMENT;
	*rValue = (p->licenseTypes >> licenseType) & 1;
	return N_OK;
}

static NResult productName(int productId, int licenseType, NBool longName, HNString *rhValue) {
	const Product *p = findProduct(productId);
	NBool supported;
	if (!rhValue)
		return N_E_ARGUMENT_NULL;
	CHECK(NLicManIsLicenseTypeSupported(productId, licenseType, &supported));
	return supported ? putString(longName ? p->longName : p->shortName, rhValue) : N_E_ARGUMENT;
}

NResult NLicManGetShortProductNameN(int id, int type, HNString *rh) { return productName(id, type, 0, rh); }
NResult NLicManGetLongProductNameN(int id, int type, HNString *rh) { return productName(id, type, 1, rh); }

/* ---- product infos ---- */

typedef struct {
	NObject base;
	int id, licenseType, osFamily, count;
} ProductInfo;

static HNObject productInfoCreate(int id, int licenseType, int count) {
	const Product *p = findProduct(id);
	ProductInfo *info = (ProductInfo *)NObjectCreate(NTypeGet("NLicenseProductInfo"), sizeof *info, NULL);
	if (info) {
		info->id = id;
		info->licenseType = licenseType;
		info->osFamily = p ? p->osFamily : 0;
		info->count = count;
	}
	return (HNObject)info;
}

FIELD_GETTER(NLicenseProductInfoGetId, ProductInfo, "NLicenseProductInfo", id)
FIELD_GETTER(NLicenseProductInfoGetLicenseType, ProductInfo, "NLicenseProductInfo", licenseType)
FIELD_GETTER(NLicenseProductInfoGetOSFamily, ProductInfo, "NLicenseProductInfo", osFamily)
FIELD_GETTER(NLicenseProductInfoGetLicenseCount, ProductInfo, "NLicenseProductInfo", count)

NResult NLicenseProductInfoGetParameters(HNObject h, HNObject *rhValue) {
	CHECK(checkObject(h, "NLicenseProductInfo"));
	return NParameterBagCreate(rhValue);
}

static NResult infoName(HNObject h, NBool longName, HNString *rhValue) {
	CHECK(checkObject(h, "NLicenseProductInfo"));
	return productName(((ProductInfo *)h)->id, ((ProductInfo *)h)->licenseType, longName, rhValue);
}

NResult NLicManGetShortProductNameForProductInfoN(HNObject h, HNString *rh) { return infoName(h, 0, rh); }
NResult NLicManGetLongProductNameForProductInfoN(HNObject h, HNString *rh) { return infoName(h, 1, rh); }

/* ---- dongles: *.dongle files in the writable storage directory ---- */

typedef struct {
	int id, licenseType, count;
} DongleLicense;

typedef struct {
	NObject base;
	char *path;
	int distributorId, hardwareId, count;
	DongleLicense *licenses;
} Dongle;

static void dongleDestroy(HNObject h) {
	free(((Dongle *)h)->path);
	free(((Dongle *)h)->licenses);
}

/* The whole file, NUL-terminated. */
static NResult readFile(const char *path, char **rData, int *rSize) {
	FILE *f = fopen(path, "rb");
	long n;
	NResult r = N_E_IO;
	if (!f)
		return N_E_IO;
	if (!fseek(f, 0, SEEK_END) && (n = ftell(f)) >= 0 && n < INT_MAX && !fseek(f, 0, SEEK_SET)) {
		if (!(*rData = malloc((size_t)n + 1)))
			r = N_E_OUT_OF_MEMORY;
		else if (fread(*rData, 1, (size_t)n, f) != (size_t)n)
			free(*rData);
		else {
			(*rData)[n] = '\0';
			*rSize = (int)n;
			r = N_OK;
		}
	}
	fclose(f);
	return r;
}

static NResult writeFile(const char *path, const char *data, size_t size) {
	FILE *f = fopen(path, "wb");
	NResult r;
	if (!f)
		return N_E_IO;
	r = fwrite(data, 1, size, f) == size ? N_OK : N_E_IO;
	return fclose(f) ? N_E_IO : r;
}

/* Copies the line at *text into line (empty when too long) and moves past it; 0 at the end. */
static int nextLine(const char **text, char *line, size_t size) {
	size_t n = strcspn(*text, "\n");
	if (!**text)
		return 0;
	line[0] = '\0';
	if (n < size) {
		memcpy(line, *text, n);
		line[n] = '\0';
	}
	*text += n + ((*text)[n] == '\n');
	return 1;
}

static int parseProduct(const char *line, DongleLicense *l) {
	int n = 0;
	if (sscanf(line, "product=%d %d %d%n", &l->id, &l->licenseType, &l->count, &n) != 3)
		return 0;
	return line[n + strspn(line + n, " \t\r")] == '\0';
}

static NResult parseDongle(Dongle *d, const char *text) {
	DongleLicense l, *list = NULL, *p;
	int n = 0, distributorId = 0, hardwareId = 0;
	char line[256];
	while (nextLine(&text, line, sizeof line)) {
		if (sscanf(line, "distributor=%d", &distributorId) == 1 || sscanf(line, "hardware=%d", &hardwareId) == 1
				|| !parseProduct(line, &l))
			continue;
		if (!(p = realloc(list, (n + 1) * sizeof *p))) {
			free(list);
			return N_E_OUT_OF_MEMORY;
		}
		(list = p)[n++] = l;
	}
	free(d->licenses);
	d->licenses = list;
	d->count = n;
	d->distributorId = distributorId;
	d->hardwareId = hardwareId;
	return N_OK;
}

static int byName(const struct dirent **a, const struct dirent **b) { return strcmp((*a)->d_name, (*b)->d_name); }

static int isDongleName(const struct dirent *e) {
	size_t n = strlen(e->d_name);
	return n > 7 && !strcmp(e->d_name + n - 7, ".dongle");
}

/* Adds a dongle object for dir/name when it is a regular file. */
static NResult addDongle(const char *dir, const char *name, HNObject *array, int *count) {
	struct stat st;
	char *text;
	int size;
	NResult r = N_E_OUT_OF_MEMORY;
	Dongle *d = (Dongle *)NObjectCreate(NTypeGet("NLicManDongle"), sizeof *d, dongleDestroy);
	if (d && (d->path = malloc(strlen(dir) + strlen(name) + 2))) {
		sprintf(d->path, "%s/%s", dir, name);
		if (stat(d->path, &st) || !S_ISREG(st.st_mode))
			r = N_OK;
		else if (!(r = readFile(d->path, &text, &size))) {
			if (!(r = parseDongle(d, text))) {
				array[(*count)++] = &d->base;
				d = NULL;
			}
			free(text);
		}
	}
	if (d)
		NObjectUnref(&d->base);
	return r;
}

NResult NLicManGetDongles(void **pDongles, int *count) {
	struct dirent **names;
	HNObject *array;
	HNString dir;
	int i, n, k = 0;
	NResult r;
	if (!pDongles || !count)
		return N_E_ARGUMENT_NULL;
	CHECK(getSetting(&storagePath, &dir));
	if ((n = scandir(dir, &names, isDongleName, byName)) < 0) {
		free(dir);
		return N_E_IO;
	}
	r = (array = calloc((size_t)n + 1, sizeof *array)) ? N_OK : N_E_OUT_OF_MEMORY;
	for (i = 0; i < n; i++) {
		if (!r)
			r = addDongle(dir, names[i]->d_name, array, &k);
		free(names[i]);
	}
	free(names);
	free(dir);
	if (r) {
		while (k--)
			NObjectUnref(array[k]);
		free(array);
		return r;
	}
	*pDongles = array;
	*count = k;
	return N_OK;
}

FIELD_GETTER(NLicManDongleGetDistributorId, Dongle, "NLicManDongle", distributorId)
FIELD_GETTER(NLicManDongleGetHardwareId, Dongle, "NLicManDongle", hardwareId)

static NResult dongle(HNObject h, Dongle **rDongle) {
	CHECK(checkObject(h, "NLicManDongle"));
	*rDongle = (Dongle *)h;
	return N_OK;
}

NResult NLicManDongleGetLicenses(HNObject hDongle, void **rArray, int *rCount) {
	Dongle *d;
	HNObject *array;
	int i;
	CHECK(dongle(hDongle, &d));
	if (!rArray || !rCount)
		return N_E_ARGUMENT_NULL;
	if (!(array = calloc((size_t)d->count + 1, sizeof *array)))
		return N_E_OUT_OF_MEMORY;
	for (i = 0; i < d->count; i++) {
		DongleLicense *l = &d->licenses[i];
		if (!(array[i] = productInfoCreate(l->id, l->licenseType, l->count))) {
			while (i--)
				NObjectUnref(array[i]);
			free(array);
			return N_E_OUT_OF_MEMORY;
		}
	}
	*rArray = array;
	*rCount = d->count;
	return N_OK;
}

NResult NLicManDongleDumpN(HNObject hDongle, HNObject *rhValue) {
	Dongle *d;
	char *data;
	int size;
	NResult r;
	CHECK(dongle(hDongle, &d));
	if (!rhValue)
		return N_E_ARGUMENT_NULL;
	CHECK(readFile(d->path, &data, &size));
	r = NBufferCreateFromBytes(data, size, rhValue);
	free(data);
	return r;
}

NResult NLicManDongleUpdateN(HNObject hDongle, HNObject hBuffer) {
	CHECK(checkObject(hDongle, "NLicManDongle"));
	CHECK(checkObject(hBuffer, "NBuffer"));
	return N_E_NOT_SUPPORTED;
}

/* Uses up one of the first licence line of productId with a count above zero, in the file and in d. */
static NResult useLicense(Dongle *d, int productId, int *rSequenceNumber) {
	const char *in, *start;
	char *text, *out, *o, line[256];
	DongleLicense l;
	int size, found = 0;
	NResult r;
	CHECK(readFile(d->path, &text, &size));
	if (!(o = out = malloc((size_t)size + 64))) {
		free(text);
		return N_E_OUT_OF_MEMORY;
	}
	for (in = text; start = in, nextLine(&in, line, sizeof line);) {
		if (!found && parseProduct(line, &l) && l.id == productId && l.count > 0) {
			found = 1;
			*rSequenceNumber = l.count;
			o += sprintf(o, "product=%d %d %d\n", l.id, l.licenseType, l.count - 1);
		} else {
			memcpy(o, start, (size_t)(in - start));
			o += in - start;
		}
	}
	*o = '\0';
	r = !found ? N_E_INVALID_OPERATION : writeFile(d->path, out, (size_t)(o - out));
	if (!r)
		r = parseDongle(d, out);
	free(text);
	free(out);
	return r;
}

NResult NLicManGenerateSerialExN(HNObject hDongle, int productId, int distributorId, int *sequenceNumber,
		HNString *rhValue) {
	Dongle *d;
	char serial[40];
	int number = 0;
	CHECK(dongle(hDongle, &d));
	if (!sequenceNumber || !rhValue)
		return N_E_ARGUMENT_NULL;
	CHECK(useLicense(d, productId, &number));
	snprintf(serial, sizeof serial, SERIAL_FORMAT, productId, distributorId, number);
	CHECK(putString(serial, rhValue));
	*sequenceNumber = number;
	return N_OK;
}

NResult NLicManGenerateSerialN(int productId, int distributorId, int *number, HNString *rh) {
	return NLicManGenerateSerialExN(NULL, productId, distributorId, number, rh);
}

/* Only the exact text that GenerateSerial makes: "<product>-<distributor>-<sequence number>". */
static NResult decodeSerial(HNString serial, int *productId, int *distributorId, int *sequenceNumber) {
	char canonical[40];
	int v[3];
	if (!serial || !productId || !distributorId || !sequenceNumber)
		return N_E_ARGUMENT_NULL;
	if (sscanf(serial, SERIAL_FORMAT, &v[0], &v[1], &v[2]) != 3)
		return N_E_ARGUMENT;
	snprintf(canonical, sizeof canonical, SERIAL_FORMAT, v[0], v[1], v[2]);
	if (strcmp(canonical, serial))
		return N_E_ARGUMENT;
	*productId = v[0];
	*distributorId = v[1];
	*sequenceNumber = v[2];
	return N_OK;
}

NResult NLicManGetLicenseDataExN(HNObject hDongle, HNString hLicense, int *productId, int *distributorId,
		int *sequenceNumber) {
	CHECK(checkObject(hDongle, "NLicManDongle"));
	return decodeSerial(hLicense, productId, distributorId, sequenceNumber);
}

NResult NLicManGetLicenseDataN(HNString hLicense, int *productId, int *distributorId, int *sequenceNumber) {
	return decodeSerial(hLicense, productId, distributorId, sequenceNumber);
}

NResult NLicManGenerateLicenseExN(HNObject hDongle, HNString hSerial, int *productId, int *distributorId,
		HNString *rhValue) {
	CHECK(checkObject(hDongle, "NLicManDongle"));
	return !hSerial || !productId || !distributorId || !rhValue ? N_E_ARGUMENT_NULL : N_E_NOT_SUPPORTED;
}

NResult NLicManGenerateLicenseN(HNString hSerial, int *productId, int *distributorId, HNString *rhValue) {
	return NLicManGenerateLicenseExN(NULL, hSerial, productId, distributorId, rhValue);
}
