import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def base = project.basedir, out = new File(project.build.directory)
def onPath = new DefaultArtifactHandler('jar'), offPath = new DefaultArtifactHandler('jar')
onPath.addedToClasspath = true
offPath.addedToClasspath = false
def res = [], pkgs = []
project.artifacts.each { a ->
    if (a.scope == 'system') { a.artifactHandler = offPath; return }
    if (a.type != 'aar') return
    def dir = new File(out, "aar/$a.artifactId-$a.version")
    if (!dir.exists()) {
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            def v = e.name =~ /^res\/[^\/]*-v(\d+)\//
            if (e.directory || (v && v[0][1].toInteger() >= 30)) return
            def f = new File(dir, e.name)
            f.parentFile.mkdirs()
            f.bytes = zip.getInputStream(e).bytes
            if (e.name.startsWith('res/values')) f.text = f.text
                .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
                .replaceAll(/.*android:lStar.*\n/, '')
        }
        zip.close()
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = onPath
    if (new File(dir, 'res').exists()) res << new File(dir, 'res').path
    def rTxt = new File(dir, 'R.txt')
    if (rTxt.exists() && rTxt.length() > 0) pkgs << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
}
def gen = new File(out, 'generated-sources/aapt')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', "$base/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', "$base/src/main/res"]
res.each { cmd += ['-S', it] }
cmd += ['-F', "$out/resources.apk", '-J', gen.path, '--custom-package', pkgs[0], '--extra-packages', pkgs.drop(1).join(':')]
def p = cmd.execute()
p.waitForProcessOutput(System.out, System.err)
if (p.exitValue() != 0) throw new IllegalStateException("aapt failed: $cmd")
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot("$base/stubs")
def config = new File(out, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=$base/src/main/AndroidManifest.xml\nandroid_resource_apk=$out/resources.apk\n"
