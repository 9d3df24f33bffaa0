/*
 * Stand-in for the maker's native core library, which can't be had. It does plain work only:
 * reference-counted objects, a registry of immortal type objects (by name) with text static
 * properties, buffers holding a copy of bytes, empty parameter bags and malloc'd strings.
 * It keeps no instance properties.
 */
#include "NCore.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct NProperty_ {
	struct NProperty_ *next;
	char *value;
	char name[];
} NProperty;

typedef struct NTypeObject_ {
	NObject base;
	NProperty *properties;
	struct NTypeObject_ *next;
	char name[];
} NTypeObject;

typedef struct {
	NObject base;
	int size;
	unsigned char data[];
} NBuffer;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static NTypeObject *types;
static HNObject typeType;

/* ---- objects and strings ---- */

HNObject NObjectCreate(HNObject hType, size_t size, NObjectDestroy destroy) {
	HNObject h;
	if (!hType || size < sizeof(NObject) || !(h = calloc(1, size)))
		return NULL;
	h->refCount = 1;
	h->hType = hType;
	h->destroy = destroy;
	return h;
}

NBool NObjectIsOf(HNObject hObject, HNObject hType) {
	return hObject && hType && hObject->hType == hType;
}

/* Type objects are immortal: their references are not counted. */
NResult NObjectRef(HNObject hObject) {
	if (!hObject)
		return N_E_ARGUMENT_NULL;
	if (hObject->hType != typeType)
		__atomic_add_fetch(&hObject->refCount, 1, __ATOMIC_SEQ_CST);
	return N_OK;
}

NResult NObjectUnref(HNObject hObject) {
	if (!hObject)
		return N_E_ARGUMENT_NULL;
	if (hObject->hType != typeType && __atomic_sub_fetch(&hObject->refCount, 1, __ATOMIC_SEQ_CST) == 0) {
		if (hObject->destroy)
			hObject->destroy(hObject);
		free(hObject);
	}
	return N_OK;
}

HNString NStringCreate(const char *value) {
	char *s = value ? malloc(strlen(value) + 1) : NULL;
	return s ? strcpy(s, value) : NULL;
}

/* ---- types ---- */

/* Called with the lock held; the first type made is "NType", the type of all types. */
static NTypeObject *findType(const char *name) {
	NTypeObject *t;
	for (t = types; t && strcmp(t->name, name); t = t->next)
		;
	if (t || !(t = calloc(1, sizeof *t + strlen(name) + 1)))
		return t;
	strcpy(t->name, name);
	t->base.refCount = 1;
	t->base.hType = typeType ? typeType : (typeType = &t->base);
	t->next = types;
	return types = t;
}

HNObject NTypeGet(const char *name) {
	NTypeObject *t = NULL;
	if (!name)
		return NULL;
	pthread_mutex_lock(&lock);
	if (typeType || findType("NType"))
		t = findType(name);
	pthread_mutex_unlock(&lock);
	return t ? &t->base : NULL;
}

NResult NTypeOfName(const char *name, HNObject *rhValue) {
	if (!name || !rhValue)
		return N_E_ARGUMENT_NULL;
	return (*rhValue = NTypeGet(name)) ? N_OK : N_E_OUT_OF_MEMORY;
}

NResult NTypeTypeOf(HNObject *rhValue) {
	return NTypeOfName("NType", rhValue);
}

static NProperty *findProperty(HNObject hType, const char *name) {
	NProperty *p = ((NTypeObject *)hType)->properties;
	for (; p && strcmp(p->name, name); p = p->next)
		;
	return p;
}

/* A name already present keeps its current value (N_E_INVALID_OPERATION). */
NResult NTypeAddStaticProperty(HNObject hType, const char *name, const char *value) {
	NProperty *p;
	NResult r = N_OK;
	if (!hType || !name || !value)
		return N_E_ARGUMENT_NULL;
	if (hType->hType != typeType)
		return N_E_ARGUMENT;
	pthread_mutex_lock(&lock);
	if (findProperty(hType, name))
		r = N_E_INVALID_OPERATION;
	else if (!(p = malloc(sizeof *p + strlen(name) + 1)) || !(p->value = NStringCreate(value))) {
		free(p);
		r = N_E_OUT_OF_MEMORY;
	} else {
		strcpy(p->name, name);
		p->next = ((NTypeObject *)hType)->properties;
		((NTypeObject *)hType)->properties = p;
	}
	pthread_mutex_unlock(&lock);
	return r;
}

static NResult checkPropertyArgs(HNObject hType, HNObject hTarget, HNString hName, const void *value) {
	if (!hType || !hName || !value)
		return N_E_ARGUMENT_NULL;
	if (hType->hType != typeType)
		return N_E_ARGUMENT;
	return hTarget ? N_E_NOT_SUPPORTED : N_OK;
}

NResult NTypeGetPropertyValueN(HNObject hType, HNObject hTarget, HNString hName, HNString *rhValue) {
	NProperty *p;
	NResult r = checkPropertyArgs(hType, hTarget, hName, rhValue);
	if (r)
		return r;
	pthread_mutex_lock(&lock);
	if (!(p = findProperty(hType, hName)))
		r = N_E_ARGUMENT;
	else if (!(*rhValue = NStringCreate(p->value)))
		r = N_E_OUT_OF_MEMORY;
	pthread_mutex_unlock(&lock);
	return r;
}

NResult NTypeSetPropertyValueN(HNObject hType, HNObject hTarget, HNString hName, HNString hValue) {
	NProperty *p;
	char *value;
	NResult r = checkPropertyArgs(hType, hTarget, hName, hValue);
	if (r)
		return r;
	if (!(value = NStringCreate(hValue)))
		return N_E_OUT_OF_MEMORY;
	pthread_mutex_lock(&lock);
	if ((p = findProperty(hType, hName))) {
		free(p->value);
		p->value = value;
	} else
		r = N_E_ARGUMENT;
	pthread_mutex_unlock(&lock);
	if (r)
		free(value);
	return r;
}

/* ---- buffers and parameter bags ---- */

NResult NBufferTypeOf(HNObject *rhValue) {
	return NTypeOfName("NBuffer", rhValue);
}

NResult NBufferCreateFromBytes(const void *data, int size, HNObject *rhValue) {
	NBuffer *b;
	if (!rhValue || (!data && size > 0))
		return N_E_ARGUMENT_NULL;
	if (size < 0)
		return N_E_ARGUMENT;
	if (!(b = (NBuffer *)NObjectCreate(NTypeGet("NBuffer"), sizeof(NBuffer) + (size_t)size, NULL)))
		return N_E_OUT_OF_MEMORY;
	b->size = size;
	if (size)
		memcpy(b->data, data, (size_t)size);
	*rhValue = &b->base;
	return N_OK;
}

NResult NBufferGetData(HNObject hBuffer, const void **rData, int *rSize) {
	if (!hBuffer || !rData || !rSize)
		return N_E_ARGUMENT_NULL;
	if (!NObjectIsOf(hBuffer, NTypeGet("NBuffer")))
		return N_E_ARGUMENT;
	*rData = ((NBuffer *)hBuffer)->data;
	*rSize = ((NBuffer *)hBuffer)->size;
	return N_OK;
}

NResult NBufferGetSize(HNObject hBuffer, int *rValue) {
	const void *data;
	return NBufferGetData(hBuffer, &data, rValue);
}

/* Copies the whole buffer to data, which has room for size bytes. */
NResult NBufferCopyTo(HNObject hBuffer, void *data, int size) {
	const void *source;
	int n;
	NResult r = NBufferGetData(hBuffer, &source, &n);
	if (r)
		return r;
	if (!data && size > 0)
		return N_E_ARGUMENT_NULL;
	if (size < n)
		return N_E_ARGUMENT;
	if (n)
		memcpy(data, source, (size_t)n);
	return N_OK;
}

NResult NParameterBagTypeOf(HNObject *rhValue) {
	return NTypeOfName("NParameterBag", rhValue);
}

NResult NParameterBagCreate(HNObject *rhValue) {
	if (!rhValue)
		return N_E_ARGUMENT_NULL;
	*rhValue = NObjectCreate(NTypeGet("NParameterBag"), sizeof(NObject), NULL);
	return *rhValue ? N_OK : N_E_OUT_OF_MEMORY;
}
