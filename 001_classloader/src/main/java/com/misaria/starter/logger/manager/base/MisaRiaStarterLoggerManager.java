/*
 * Gives the starter one file logger per LoggerName and caches it, so repeated getLogger calls for
 * a name return the same object. Each logger appends to logDirectory/NAME.log, for example
 * CL_MICROSERVICE_NATIVE.log, and it opens and closes the file on every line.
 */
package com.misaria.starter.logger.manager.base;

import com.misaria.starter.logger.interfaces.MisaRiaStarterLogger;
import com.misaria.starter.logger.manager.enums.LoggerName;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * Hands out one logger per LoggerName. Each appends its lines to logDirectory/NAME.log.
 */
public class MisaRiaStarterLoggerManager {

    private final File logDirectory;
    private final Map<LoggerName, MisaRiaStarterLogger> loggerMap =
            new EnumMap<LoggerName, MisaRiaStarterLogger>(LoggerName.class);

    public MisaRiaStarterLoggerManager(File logDirectory) {
        this.logDirectory = logDirectory;
        // The result is not checked: if the directory cannot be made, each write fails to open its
        // file and falls back to standard error.
        logDirectory.mkdirs();
    }

    /**
     * Synchronized, so two threads asking for the same name cannot create two loggers for one
     * file.
     */
    public synchronized MisaRiaStarterLogger getLogger(LoggerName loggerName) {
        MisaRiaStarterLogger misaRiaStarterLogger = loggerMap.get(loggerName);
        if (misaRiaStarterLogger == null) {
            misaRiaStarterLogger = new MisaRiaStarterFileLogger(new File(logDirectory, loggerName.name() + ".log"));
            loggerMap.put(loggerName, misaRiaStarterLogger);
        }
        return misaRiaStarterLogger;
    }

    /**
     * Writes each line as: time level message, followed by the stack trace for an error.
     */
    private static class MisaRiaStarterFileLogger implements MisaRiaStarterLogger {

        private final File logFile;

        private MisaRiaStarterFileLogger(File logFile) {
            this.logFile = logFile;
        }

        @Override
        public void debug(String message) {
            write("DEBUG", message, null);
        }

        @Override
        public void error(String message, Throwable th) {
            write("ERROR", message, th);
        }

        /**
         * Synchronized per logger, and so per file, so that the lines and stack traces of
         * concurrent calls do not interleave.
         */
        private synchronized void write(String level, String message, Throwable th) {
            // PrintWriter swallows its own write errors, so the IOException caught below can only
            // come from opening the file in append mode.
            try (PrintWriter printWriter = new PrintWriter(new FileWriter(logFile, true))) {
                printWriter.println(new Date() + " " + level + " " + message);
                if (th != null) {
                    th.printStackTrace(printWriter);
                }
            } catch (IOException e) {
                // a line that can not be written must not stop the class loading
                System.err.println("can not write to log file:" + logFile + " line:" + message);
            }
        }
    }
}
