/* Natives of com.dorravia.utils.RSDos (library "stati"): file status, sizes and modes. */
#include <jni.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <stdio.h>
#include <stdlib.h>

#define RSDOS(name) Java_com_dorravia_utils_RSDos_##name

static int with_path(JNIEnv *env, jstring path, const char **out)
{
	if (path == NULL) return 0;
	*out = (*env)->GetStringUTFChars(env, path, NULL);
	return *out != NULL;
}

JNIEXPORT jint JNICALL RSDOS(Chmod)(JNIEnv *env, jclass cls, jstring path, jlong mode)
{
	const char *p;
	if (!with_path(env, path, &p)) return -1;
	int r = chmod(p, (mode_t) mode);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return r;
}

/* total (free == 0) or available (free == 1) bytes of the file system, -1 on failure */
static jlong disk(JNIEnv *env, jstring path, int free)
{
	const char *p;
	struct statvfs st;
	if (!with_path(env, path, &p)) return -1;
	int r = statvfs(p, &st);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (r != 0) return -1;
	return (jlong) (free ? st.f_bavail : st.f_blocks) * (jlong) st.f_frsize;
}

JNIEXPORT jlong JNICALL RSDOS(DiskSizeNAT)(JNIEnv *env, jclass cls, jstring path)
{
	return disk(env, path, 0);
}

JNIEXPORT jlong JNICALL RSDOS(DiskFreeNAT)(JNIEnv *env, jclass cls, jstring path)
{
	return disk(env, path, 1);
}

JNIEXPORT jboolean JNICALL RSDOS(FileExistNAT)(JNIEnv *env, jclass cls, jstring path)
{
	const char *p;
	struct stat st;
	if (!with_path(env, path, &p)) return JNI_FALSE;
	int r = stat(p, &st);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return r == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL RSDOS(FileSizeNAT)(JNIEnv *env, jclass cls, jstring path)
{
	const char *p;
	struct stat st;
	if (!with_path(env, path, &p)) return -1;
	int r = stat(p, &st);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return r == 0 ? (jlong) st.st_size : -1;
}

static void set_long(JNIEnv *env, jobject o, jclass c, const char *name, jlong v)
{
	(*env)->SetLongField(env, o, (*env)->GetFieldID(env, c, name, "J"), v);
}

static void set_bool(JNIEnv *env, jobject o, jclass c, const char *name, int v)
{
	(*env)->SetBooleanField(env, o, (*env)->GetFieldID(env, c, name, "Z"), v ? JNI_TRUE : JNI_FALSE);
}

/* fills RSStatInfo from lstat(2); Mode gets the ls-style text, e.g. "-rw-r--r--" */
JNIEXPORT jint JNICALL RSDOS(Stat)(JNIEnv *env, jclass cls, jobject info, jstring path)
{
	const char *p;
	struct stat st;
	if (info == NULL || !with_path(env, path, &p)) return -1;
	int r = lstat(p, &st);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (r != 0) return -1;
	jclass c = (*env)->GetObjectClass(env, info);
	char mode[11];
	const char *bits = "rwxrwxrwx";
	mode[0] = S_ISDIR(st.st_mode) ? 'd' : S_ISLNK(st.st_mode) ? 'l' : S_ISCHR(st.st_mode) ? 'c'
		: S_ISBLK(st.st_mode) ? 'b' : S_ISFIFO(st.st_mode) ? 'p' : S_ISSOCK(st.st_mode) ? 's' : '-';
	for (int i = 0; i < 9; i++) mode[i + 1] = (st.st_mode & (0400 >> i)) ? bits[i] : '-';
	mode[10] = 0;
	(*env)->SetObjectField(env, info, (*env)->GetFieldID(env, c, "Mode", "Ljava/lang/String;"),
		(*env)->NewStringUTF(env, mode));
	set_long(env, info, c, "ModeBits", st.st_mode);
	set_long(env, info, c, "Size", st.st_size);
	set_bool(env, info, c, "IsDir", S_ISDIR(st.st_mode));
	set_bool(env, info, c, "IsFile", S_ISREG(st.st_mode));
	set_bool(env, info, c, "IsLink", S_ISLNK(st.st_mode));
	set_long(env, info, c, "CountLink", st.st_nlink);
	set_long(env, info, c, "UID", st.st_uid);
	set_long(env, info, c, "GID", st.st_gid);
	set_long(env, info, c, "pCreationTime", st.st_ctime);
	set_long(env, info, c, "pAccessTime", st.st_atime);
	set_long(env, info, c, "pModificationTime", st.st_mtime);
	set_long(env, info, c, "Blocks", st.st_blocks);
	set_long(env, info, c, "BlockSize", st.st_blksize);
	return 0;
}
