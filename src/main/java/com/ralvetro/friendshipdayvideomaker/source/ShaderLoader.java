/*
 * Helpers for GLES 2 shaders: reading shader text from a raw resource, and compiling and linking a
 * vertex and fragment pair into a program; the GL calls need a current context.
 */
package com.ralvetro.friendshipdayvideomaker.source;

import android.content.Context;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShaderLoader {

    /**
     * Reads the resource in 4 KB chunks until the end of the stream and decodes the bytes as
     * UTF-8.
     */
    public static String loadRawString(int rawId, Context context) throws IOException {
        InputStream in = context.getResources().openRawResource(rawId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Returns the program handle, linked from both shaders.
     */
    public static int createProgram(String vertex, String fragment) {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertex);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragment);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The attached shaders are freed with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * Returns the handle right after compiling; the caller attaches it and links.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
