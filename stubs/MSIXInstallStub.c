/* Stand-in for the MSIX install stub: prints its URLs. Built by
   x86_64-w64-mingw32-windres MSIXInstallStub.rc -o rc.o
   x86_64-w64-mingw32-gcc -s -o launchers/windows/amd64/MSIXInstallStub.exe MSIXInstallStub.c rc.o */
#include <stdio.h>

char appInstallerURI[sizeof "APPINSTALLER_URI" + 2048] = "APPINSTALLER_URI";
char launchURI[sizeof "LAUNCH_URI" + 2048] = "LAUNCH_URI";

int main() {
    puts(appInstallerURI);
    puts(launchURI);
}
