/*
 * Stand-in for the maker's native core library, which can't be had: reference-counted
 * objects, type objects with named static properties, buffers, parameter bags and malloc'd
 * UTF-8 strings, just as far as the Java wrappers and the licensing stand-in call them.
 */
#ifndef N_CORE_H_INCLUDED
#define N_CORE_H_INCLUDED

#include <stddef.h>

/* Result codes, shared with com.pelnenor.lang.NResult: non-negative is success or a count. */
typedef int NResult;
#define N_OK 0
#define N_E_FAILED -1
#define N_E_ARGUMENT -2
#define N_E_ARGUMENT_NULL -3
#define N_E_INVALID_OPERATION -4
#define N_E_NOT_SUPPORTED -5
#define N_E_OUT_OF_MEMORY -6
#define N_E_IO -7
#define N_E_SERVER_REFUSED -8

/* Java's BooleanByReference reads four bytes. */
typedef int NBool;

/* A string handle is a NUL-terminated UTF-8 string; one handed out is malloc'd and the caller
 * frees it (the Java side with Native.free); one handed in is only borrowed. */
typedef char *HNString;

typedef struct NObject_ NObject, *HNObject;
typedef void (*NObjectDestroy)(HNObject hObject);

/* Every object starts with this header; its type is a type object (itself of type "NType"). */
struct NObject_ {
	int refCount;
	HNObject hType;
	NObjectDestroy destroy;
};

/* ---- exported to Java ---- */
NResult NObjectRef(HNObject hObject);
NResult NObjectUnref(HNObject hObject);
NResult NTypeTypeOf(HNObject *rhValue);
/* hTarget NULL: a static property of the type; values are text. An unknown name fails. */
NResult NTypeGetPropertyValueN(HNObject hType, HNObject hTarget, HNString hName, HNString *rhValue);
NResult NTypeSetPropertyValueN(HNObject hType, HNObject hTarget, HNString hName, HNString hValue);
NResult NBufferTypeOf(HNObject *rhValue);
NResult NBufferCreateFromBytes(const void *data, int size, HNObject *rhValue);
NResult NBufferGetSize(HNObject hBuffer, int *rValue);
NResult NBufferCopyTo(HNObject hBuffer, void *data, int size);
NResult NParameterBagTypeOf(HNObject *rhValue);

/* ---- used by the licensing stand-in ---- */
/* The one type object of that name, made on first use; it is never freed. Borrowed. */
HNObject NTypeGet(const char *name);
/* A new reference to the named type, for the exported *TypeOf functions. */
NResult NTypeOfName(const char *name, HNObject *rhValue);
/* Adds a static property with its initial text value (done once, when the type is made). */
NResult NTypeAddStaticProperty(HNObject hType, const char *name, const char *value);
/* Allocates an object of size bytes (starting with the NObject header) with one reference. */
HNObject NObjectCreate(HNObject hType, size_t size, NObjectDestroy destroy);
NBool NObjectIsOf(HNObject hObject, HNObject hType);
/* malloc'd copy of value, or NULL when out of memory. */
HNString NStringCreate(const char *value);
NResult NBufferGetData(HNObject hBuffer, const void **rData, int *rSize);
NResult NParameterBagCreate(HNObject *rhValue);

#endif
