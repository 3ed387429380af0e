/*
 * Stand-in for libTask, the native library of engine.Task (System.loadLibrary("Task")), which is
 * not in the repository. It runs each job on this machine instead of submitting it to a grid.
 * Built with gcc into target/native/libTask.so by the Maven build.
 *
 * A descriptor (a path or a file: URI) is a text file of lines:
 *   input NAME      an input of the job (NAME is a shell variable name)
 *   output NAME     an output file of the job; the variable NAME holds its path
 *   command TEXT    a line of the shell script the job runs (several are run in order)
 * and lines starting with '#' are comments.
 *
 * The array of inputs given to generateSubmissionFile and CsubmitJob holds the descriptor first,
 * then the input values in the order parseInputs gives the names.
 * generateSubmissionFile writes the job's script (its submission file) into a new job folder,
 * sets the task's jdlName to it and returns {script, output paths...}.
 * CsubmitJob runs a script in the background and returns {job id, output paths...}; the job id is
 * the job folder, where the script's standard output and error go to std.out and std.err.
 * updateStatus returns 1 while the job runs, 0 once it has ended with status 0 and 2 once it has
 * failed (5, Task's first status, means never submitted).
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <libgen.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

#define STATUS_DONE 0
#define STATUS_RUNNING 1
#define STATUS_FAILED 2

typedef struct {
	char **inputs, **outputs, **commands;
	int ninputs, noutputs, ncommands;
} descriptor;

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
	jclass c = (*env)->FindClass(env, cls);
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
}

static void add(char ***list, int *n, const char *value) {
	*list = realloc(*list, (*n + 1) * sizeof(char *));
	(*list)[(*n)++] = strdup(value);
}

static void free_list(char **list, int n) {
	for (int i = 0; i < n; i++)
		free(list[i]);
	free(list);
}

static void free_descriptor(descriptor *d) {
	free_list(d->inputs, d->ninputs);
	free_list(d->outputs, d->noutputs);
	free_list(d->commands, d->ncommands);
}

/* Reads the descriptor at a path or file: URI; returns 0, or -1 with an exception thrown. */
static int read_descriptor(JNIEnv *env, const char *ref, descriptor *d) {
	memset(d, 0, sizeof(*d));
	const char *path = ref;
	if (strncmp(path, "file:", 5) == 0) {
		path += 5;
		if (strncmp(path, "//", 2) == 0)
			path += 2;
	}
	FILE *f = fopen(path, "r");
	if (f == NULL) {
		char msg[4096];
		snprintf(msg, sizeof(msg), "cannot read descriptor %s: %s", ref, strerror(errno));
		throw_new(env, "java/lang/IllegalArgumentException", msg);
		return -1;
	}
	char *line = NULL;
	size_t size = 0;
	ssize_t len;
	while ((len = getline(&line, &size, f)) != -1) {
		while (len > 0 && (line[len - 1] == '\n' || line[len - 1] == '\r'))
			line[--len] = '\0';
		if (strncmp(line, "input ", 6) == 0)
			add(&d->inputs, &d->ninputs, line + 6);
		else if (strncmp(line, "output ", 7) == 0)
			add(&d->outputs, &d->noutputs, line + 7);
		else if (strncmp(line, "command ", 8) == 0)
			add(&d->commands, &d->ncommands, line + 8);
	}
	free(line);
	fclose(f);
	return 0;
}

static jobjectArray to_array(JNIEnv *env, const char *first, char **list, int n, const char *dir) {
	int offset = first != NULL ? 1 : 0;
	jobjectArray a = (*env)->NewObjectArray(env, n + offset, (*env)->FindClass(env, "java/lang/String"), NULL);
	if (a == NULL)
		return NULL;
	if (first != NULL)
		(*env)->SetObjectArrayElement(env, a, 0, (*env)->NewStringUTF(env, first));
	for (int i = 0; i < n; i++) {
		char value[4096];
		if (dir != NULL)
			snprintf(value, sizeof(value), "%s/%s", dir, list[i]);
		else
			snprintf(value, sizeof(value), "%s", list[i]);
		(*env)->SetObjectArrayElement(env, a, i + offset, (*env)->NewStringUTF(env, value));
	}
	return a;
}

/* Element i of a String[] as a new C string (NULL for a missing or null element). */
static char *element(JNIEnv *env, jobjectArray a, int i) {
	if (a == NULL || i >= (*env)->GetArrayLength(env, a))
		return NULL;
	jstring s = (*env)->GetObjectArrayElement(env, a, i);
	if (s == NULL)
		return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return copy;
}

/* Writes value in single quotes for sh. */
static void write_quoted(FILE *f, const char *value) {
	fputc('\'', f);
	for (const char *p = value; *p; p++) {
		if (*p == '\'')
			fputs("'\\''", f);
		else
			fputc(*p, f);
	}
	fputc('\'', f);
}

static jobjectArray parse(JNIEnv *env, jstring files, int outputs) {
	if (files == NULL) {
		throw_new(env, "java/lang/IllegalArgumentException", "no descriptor");
		return NULL;
	}
	const char *ref = (*env)->GetStringUTFChars(env, files, NULL);
	descriptor d;
	int rc = read_descriptor(env, ref, &d);
	(*env)->ReleaseStringUTFChars(env, files, ref);
	if (rc != 0)
		return NULL;
	jobjectArray a = outputs ? to_array(env, NULL, d.outputs, d.noutputs, NULL)
	                         : to_array(env, NULL, d.inputs, d.ninputs, NULL);
	free_descriptor(&d);
	return a;
}

JNIEXPORT jobjectArray JNICALL Java_engine_Task_parseInputs(JNIEnv *env, jclass cls, jstring files) {
	return parse(env, files, 0);
}

JNIEXPORT jobjectArray JNICALL Java_engine_Task_parseOutputs(JNIEnv *env, jclass cls, jstring files) {
	return parse(env, files, 1);
}

JNIEXPORT jobjectArray JNICALL Java_engine_Task_generateSubmissionFile(JNIEnv *env, jobject self,
		jobjectArray in, jobject task) {
	char *ref = element(env, in, 0);
	if (ref == NULL) {
		throw_new(env, "java/lang/IllegalArgumentException", "no descriptor");
		return NULL;
	}
	descriptor d;
	int rc = read_descriptor(env, ref, &d);
	free(ref);
	if (rc != 0)
		return NULL;
	const char *tmp = getenv("TMPDIR");
	char dir[4096];
	snprintf(dir, sizeof(dir), "%s/Task-XXXXXX", tmp != NULL && *tmp ? tmp : "/tmp");
	char script[4200];
	FILE *f = NULL;
	if (mkdtemp(dir) != NULL) {
		snprintf(script, sizeof(script), "%s/job.sh", dir);
		f = fopen(script, "w");
	}
	if (f == NULL) {
		throw_new(env, "java/lang/IllegalStateException", strerror(errno));
		free_descriptor(&d);
		return NULL;
	}
	fputs("#!/bin/sh\n", f);
	for (int i = 0; i < d.ninputs; i++) {
		char *value = element(env, in, i + 1);
		fprintf(f, "%s=", d.inputs[i]);
		write_quoted(f, value != NULL ? value : "");
		fputc('\n', f);
		free(value);
	}
	for (int i = 0; i < d.noutputs; i++) {
		char path[8400];
		snprintf(path, sizeof(path), "%s/%s", dir, d.outputs[i]);
		fprintf(f, "%s=", d.outputs[i]);
		write_quoted(f, path);
		fputc('\n', f);
	}
	for (int i = 0; i < d.ncommands; i++)
		fprintf(f, "%s\n", d.commands[i]);
	fclose(f);

	jclass c = (*env)->GetObjectClass(env, task);
	jmethodID setJdlName = (*env)->GetMethodID(env, c, "setJdlName", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, task, setJdlName, (*env)->NewStringUTF(env, script));
	jobjectArray a = to_array(env, script, d.outputs, d.noutputs, dir);
	free_descriptor(&d);
	return a;
}

JNIEXPORT jobjectArray JNICALL Java_engine_Task_CsubmitJob(JNIEnv *env, jobject self,
		jobjectArray in, jboolean half, jstring jdl, jobject task) {
	char *ref = element(env, in, 0);
	if (ref == NULL || jdl == NULL) {
		free(ref);
		throw_new(env, "java/lang/IllegalArgumentException", "no descriptor or no submission file");
		return NULL;
	}
	descriptor d;
	int rc = read_descriptor(env, ref, &d);
	free(ref);
	if (rc != 0)
		return NULL;
	const char *j = (*env)->GetStringUTFChars(env, jdl, NULL);
	char script[4096], copy[4096], dir[4096], out[4200], err[4200], status[4200];
	snprintf(script, sizeof(script), "%s", j);
	(*env)->ReleaseStringUTFChars(env, jdl, j);
	snprintf(copy, sizeof(copy), "%s", script);
	snprintf(dir, sizeof(dir), "%s", dirname(copy));
	snprintf(out, sizeof(out), "%s/std.out", dir);
	snprintf(err, sizeof(err), "%s/std.err", dir);
	snprintf(status, sizeof(status), "%s/status", dir);
	unlink(status);

	/* the job's shell: runs the script, then writes its exit status where updateStatus reads it */
	char *argv[] = {"sh", "-c", "sh \"$0\"; echo $? > status.part && mv status.part status", script, NULL};
	pid_t child = fork();
	if (child == 0) {
		/* a second fork, so the job is no child of the JVM and nothing has to wait for it */
		setsid();
		if (fork() != 0)
			_exit(0);
		int devnull = open("/dev/null", O_RDONLY);
		int o = open(out, O_WRONLY | O_CREAT | O_TRUNC, 0644);
		int e = open(err, O_WRONLY | O_CREAT | O_TRUNC, 0644);
		if (devnull < 0 || o < 0 || e < 0 || chdir(dir) != 0)
			_exit(127);
		dup2(devnull, 0);
		dup2(o, 1);
		dup2(e, 2);
		execv("/bin/sh", argv);
		_exit(127);
	}
	if (child < 0) {
		throw_new(env, "java/lang/IllegalStateException", strerror(errno));
		free_descriptor(&d);
		return NULL;
	}
	waitpid(child, NULL, 0);
	jobjectArray a = to_array(env, dir, d.outputs, d.noutputs, dir);
	free_descriptor(&d);
	return a;
}

JNIEXPORT jint JNICALL Java_engine_Task_updateStatus(JNIEnv *env, jobject self, jint currentStatus,
		jint retry, jstring currentJobId, jstring jobSite, jint timeOut, jint gridType, jobject task) {
	if (currentJobId == NULL)
		return currentStatus;
	const char *id = (*env)->GetStringUTFChars(env, currentJobId, NULL);
	char status[4200];
	snprintf(status, sizeof(status), "%s/status", id);
	int empty = *id == '\0';
	(*env)->ReleaseStringUTFChars(env, currentJobId, id);
	if (empty)
		return currentStatus;
	FILE *f = fopen(status, "r");
	if (f == NULL)
		return STATUS_RUNNING;
	int code = -1;
	if (fscanf(f, "%d", &code) != 1)
		code = -1;
	fclose(f);
	return code == 0 ? STATUS_DONE : STATUS_FAILED;
}
